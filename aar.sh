#!/bin/sh
# Unpacks the AARs' classes into target/classes; aapt makes R there and target/res.ap_ for Robolectric.
set -e
mvn -q dependency:copy-dependencies -DincludeTypes=aar
cd target
mkdir -p gen
res= pkgs=
for aar in dependency/*.aar; do
  d=${aar%.aar}
  unzip -qo $aar -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do [ ! -f $jar ] || unzip -qo $jar -d classes; done
  [ -z "$(ls $d/res 2>/dev/null)" ] || res="$res -S $d/res" pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -J gen -F res.ap_
javac -nowarn -d classes $(find gen -name R.java)
