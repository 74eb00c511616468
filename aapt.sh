#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (its classes into the class folder), then makes R and
# target/resources.ap_ with Debian's aapt from src/main/res, stubs/res and each AAR's res.
# Usage: aapt.sh <aar dir> <R dir> <classes dir>
set -e
aars=$1 rdir=$2 classes=$3
mkdir -p "$rdir" "$classes"
res=(-S src/main/res -S stubs/res)
pkgs=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$rdir" -F target/resources.ap_
