#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the classes of the AAR dependencies on the
# class paths (Maven leaves AARs off them), builds R and the resource apk with Debian's aapt, and
# tells Robolectric where the manifest and the resources are.
set -e
T=$PWD/target; U=$T/aar
rm -rf $U
mkdir -p $U $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/tmp
res=(); pkgs=()
unpack() { # $1 list of AARs, $2 class folder, $3 set to take their resources too
    for a in $(tr ':' ' ' < "$1"); do
        d=$U/$(basename "$a" .aar)
        [ -d "$d" ] && continue
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2"
        done
        [ -z "$3" ] && continue
        if [ -d "$d/res" ]; then # aapt1 does not know <id name="x"/>
            grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
            res+=(-S "$d/res")
        fi
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    done
    return 0
}
unpack $T/aar-main.txt $T/classes main
unpack $T/aar-test.txt $T/test-classes
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.mitetia.mobilegamepad
EOF
