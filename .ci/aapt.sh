#!/bin/bash
# Build step: puts the classes of the unpacked AARs on the class path (target/classes) and makes
# R for the app and for every library whose classes read their own R, with Debian's aapt.
set -e
target="$(realpath "$1")"; framework="$2"; root="$(realpath "$(dirname "$0")/..")"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/classes/com/android/tools"
res_args=(); packages=()
for file in "$target"/aars/*.aar; do
    aar="${file%.aar}"
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qo "$aar/classes.jar")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        python3 "$root/.ci/fix_res.py" "$aar/res"
        res_args+=(-S "$aar/res")
        packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
    "${res_args[@]}" -I "$framework" --extra-packages "$extra" \
    -m -J "$target/generated-sources/r" -F "$target/app-resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$target/app-resources.ap_")
android_merged_manifest=$(realpath "$root/src/main/AndroidManifest.xml")
PROPS
