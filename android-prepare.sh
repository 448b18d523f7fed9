#!/usr/bin/env bash
# Maven runs this at generate-sources (pom.xml). It puts the Android libraries that
# maven-dependency-plugin copied to target/libs on the class paths (each jar, and each AAR's
# classes.jar and libs/*.jar, unpacked into target/classes or target/test-classes), makes R and
# the resource package with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
fw=/usr/share/android-framework-res/framework-res.apk
res=() packages=()
for scope in main test; do
  out=target/classes
  [ $scope = test ] && out=target/test-classes
  mkdir -p $out
  for lib in target/libs/$scope/*; do
    case $lib in
      *.jar) jars=($lib) ;;
      *.aar)
        dir=target/aar/$(basename $lib .aar)
        rm -rf $dir && mkdir -p target/aar && unzip -qo $lib -d $dir
        jars=($dir/classes.jar $(ls $dir/libs/*.jar 2>/dev/null || true))
        if [ $scope = main ] && [ -d $dir/res ]; then res+=(-S $dir/res); fi
        if [ $scope = main ] && [ -s $dir/R.txt ]; then
          packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml))
        fi ;;
    esac
    for jar in "${jars[@]}"; do
      unzip -qo $jar -d $out
    done
  done
done

# aapt v1 reads no <id> tag and links against API 29: drop what names a framework attribute or
# resource that is not public there (lStar, clipToOutline, the system_accent colours, ...)
aapt dump resources $fw | sed -n 's/.*spec resource 0x[0-9a-f]* android:\(.*\): flags=0x40000000/\1/p' > target/public.txt
find target/aar/*/res -name '*.xml' | xargs perl -i -ne '
  BEGIN { open my $f, "<", "target/public.txt"; while (<$f>) { chomp; $public{$_} = 1 } }
  s/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
  s/\s+android:(\w+)="[^"]*"/$public{"attr\/$1"} ? $& : ""/ge;
  $keep = !(/name="android:(\w+)"/ && !$public{"attr/$1"});
  while (/[@?]android:(?:(\w+)\/)?(\w+)/g) { $keep &&= $public{($1 // "attr") . "/$2"} }
  print if $keep'

rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $fw -J target/generated-sources/r -F target/app.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d target/classes $(find target/generated-sources/r -name R.java)

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/target/app.ap_
android_custom_package=com.seldeza.momentsappv1
PROPERTIES
