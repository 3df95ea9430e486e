#!/usr/bin/env bash
# Run by Maven at generate-sources (pom.xml): unpacks the AndroidX AARs that target/aar holds, puts
# their classes into target/classes, and runs aapt on src/main/res and the AARs' res folders. aapt
# writes R for the app, for com.velrivik.base and for each AAR's package, and the resource apk
# (target/resources.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/generated-sources/r
res=()
packages=com.velrivik.base
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        # old aapt wants <item type="id" .../> where newer AARs write <id .../>
        if [ -d "$dir/res/values" ]; then
            sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
        fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --extra-packages "$packages" \
    -J target/generated-sources/r -F target/resources.ap_
