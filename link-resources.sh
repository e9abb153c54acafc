#!/usr/bin/env bash
# Called by pom.xml after the AARs are copied into target/aar: each is unpacked, aapt links the app's resources with
# theirs (R.java for each package, target/resources.ap_), the AARs' classes go into target/classes,
# and Robolectric is told where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=() packages=()
for file in $t/aar/*.aar; do
  aar=${file%.aar}
  unzip -qo "$file" -d "$aar"
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $t/classes
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.zenvono.sryqgzb
PROPS
