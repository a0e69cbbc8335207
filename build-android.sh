#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that copy-dependencies put in target/aars
# (their classes go to target/classes), then runs Debian's aapt once over the app's res/ and every
# AAR's res/: it writes com.drarelin.R and each library's R, and the resource table Robolectric loads.
set -e
cd "$(dirname "$0")"
out=target
gen=$out/generated-sources/r
rm -rf $out/aar $gen
mkdir -p $out/aar $out/classes $gen $out/test-classes/com/android/tools
res=()
packages=()
for aar in $out/aars/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # unzip exits 1 (a warning) on an empty jar
        [ -f "$jar" ] && { unzip -qo "$jar" -d $out/classes || [ $? -eq 1 ]; }
    done
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $gen -F $out/resources.ap_
echo "android_resource_apk=$PWD/$out/resources.ap_" > $out/test-classes/com/android/tools/test_config.properties
