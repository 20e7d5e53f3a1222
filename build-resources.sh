#!/bin/sh
# Run by Maven: unpacks the AARs, pins R.java's ids, builds the resources with aapt for Robolectric.
set -e
t=$PWD/target
mkdir -p "$t/aar-x" "$t/gen" "$t/ids/values" "$t/classes/com/android/tools"
res= packages=
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
awk 'BEGIN { print "<resources>" }
  /static final class/ { type = $5 }
  /static int/ { name = $4; id = $6; sub(";", "", id); if (type == "style") gsub("_", ".", name)
    print "<public type=\"" type "\" name=\"" name "\" id=\"" id "\"/>"
    if (type == "id") print "<item type=\"id\" name=\"" name "\"/>" }
  END { print "</resources>" }' src/main/java/com/meldefen/quiz/R.java > "$t/ids/values/public.xml"
aapt package -f -m -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S "$t/ids" $res --auto-add-overlay --extra-packages "${packages#:}" -J "$t/gen" -F "$t/resources.apk"
rm -r "$t/gen/com/meldefen"
javac -d "$t/classes" $(find "$t/gen" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$t/resources.apk" \
  > "$t/classes/com/android/tools/test_config.properties"
