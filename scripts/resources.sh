#!/usr/bin/env bash
# Build step run by Maven (generate-sources): compiles the app's and every aar's res with Debian's
# aapt2, links them against Debian's framework-res.apk into R sources and target/app.ap_, puts each
# aar's classes.jar on the classpath and tells Robolectric where the app's resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/res" "$t/generated-sources/r"
mkdir -p "$t/res" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
libs=() packages=()
for file in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
    rm -rf "${file%.aar}" && mkdir "${file%.aar}" && (cd "${file%.aar}" && jar xf "$file")
done
for aar in "$t"/aar/*/; do
    (cd "$t/classes" && jar xf "$aar/classes.jar")
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
        zip=$t/res/$(basename "$aar").zip
        aapt2 compile --dir "$aar/res" -o "$zip"
        libs+=(-R "$zip")
        packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in "$t"/aar-test/*/; do
    (cd "$t/test-classes" && jar xf "$aar/classes.jar")
done
aapt2 compile --dir src/main/res -o "$t/res/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --java "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" --auto-add-overlay \
    "${libs[@]}" "$t/res/app.zip" -o "$t/app.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
    "$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" com.velnelia.pin.code.lockscreen.free \
    > "$t/test-classes/com/android/tools/test_config.properties"
