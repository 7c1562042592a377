#!/bin/bash
# Run by Maven (pom.xml, generate-sources): puts the AARs' classes on the class path, makes the R
# classes and the resource package with Debian's aapt, and builds the native kernel stand-in.
# Argument: the JDK's home.
set -e
shopt -s nullglob
cd "$(dirname "$0")/../.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools" "$t/native"
res=() packages=com.galnelia.autils:com.minovel.plate
for f in "$t"/aars/*/*.aar "$t"/test-aars/*/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    mkdir "$d" && (cd "$d" && jar xf "$f")
    out=$t/classes
    [[ $f == "$t"/test-aars/* ]] && out=$t/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
    done
    [[ $out == "$t/classes" ]] || continue
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ]; then
        # aapt v1 reads neither <id name="..."/> nor core's android:lStar (API 31).
        find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' {} +
        res+=(-S "$d/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/plate.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.galnelia.cardiscern\n' \
    "$t/plate.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o "$t/native/libAndroidPlate.so" stubs/native/AndroidPlate.c
