#!/bin/bash
# Does for Maven what Android's Gradle plugin would: unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes beside the app's, and has aapt make R.java for the app and each
# library, and the resource apk that Robolectric loads (see src/test/resources/com/android/tools).
set -e
cd "$(dirname "$0")"
out=target
mkdir -p $out/classes $out/generated-sources/r
res=() packages=()
for aar in $out/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $out/classes; fi
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know the values shorthand <id name=".."/>
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $out/generated-sources/r -F $out/resources.apk
