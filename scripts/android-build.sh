#!/usr/bin/env bash
# Maven's generate-sources step (see pom.xml): unpacks the AARs that maven-dependency-plugin copied
# into target/aar, links the app's and the libraries' resources with Debian's aapt2 into
# target/resources.ap_ and R.java, and tells Robolectric where they are.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/flat $T/generated-sources/r
mkdir -p $T/aar-x $T/flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

libs=() pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar-x/$name
  unzip -q -o "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -q -o "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # framework-res is Android 10's: attributes newer than it can't be linked
    grep -rl 'android:lStar' "$d/res" | xargs -r sed -i '/android:lStar/d' || true
    aapt2 compile --dir "$d/res" -o $T/flat/$name.zip
    libs+=(-R $T/flat/$name.zip)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$pkg" = androidx.recyclerview ] || pkgs+=("$pkg")
  fi
done

# androidx/recyclerview/R.java is kept in the sources with fixed ids: give aapt2 the same ones
awk '/static final class/ {t=$5} /static final int [a-z_A-Z]+ = 2130/ {sub(";","",$7); printf "com.midevex.vistoria2:%s/%s = 0x%08x\n", t, $5, $7}' \
  src/main/java/androidx/recyclerview/R.java > $T/stable-ids.txt

aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I $FW --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --auto-add-overlay --no-compress --warn-manifest-validation --stable-ids $T/stable-ids.txt \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${libs[@]}" -R $T/flat/app.zip

# androidx.core reads android:lStar (API 31), which Android 10's framework-res lacks: give it its
# place in the styleable that the AARs' code reads, after the lines naming it were dropped above
for r in $(grep -rl 'int\[\] ColorStateListItem=' $T/generated-sources/r); do
  perl -0pi -e 's/(ColorStateListItem=\{\s*0x010101a5, 0x0101031f, )/${1}0x0101063a, /; s/(ColorStateListItem_alpha=)2;/${1}3;/;
    s/(ColorStateListItem_lStar=)3;/${1}4;\n    public static final int ColorStateListItem_android_lStar=2;/' "$r"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.midevex.vistoria2
P
