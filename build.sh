# Builds the app with aapt2 and javac, then runs its Robolectric test.
set -e
command -v aapt2 || (apt-get update && apt-get install -y aapt)
npm ci
mkdir -p target/res
[ -f target/ivy-2.5.2.jar ] || mvn -q dependency:copy -Dartifact=org.apache.ivy:ivy:2.5.2 -DoutputDirectory=target
java -jar target/ivy-2.5.2.jar -ivy ivy.xml -retrieve 'target/lib/[artifact]-[revision].[ext]'
cap=node_modules/@capacitor/android/capacitor/src/main
cp=$(ls target/lib/*.jar | tr '\n' :)
pk=com.getcapacitor.android
for a in target/lib/*.aar; do
  d=target/aar/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  cp=$cp$d/classes.jar:
  [ -d $d/res ] && aapt2 compile --dir $d/res -o target/res/$(basename $d).zip
  pk=$pk:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt2 compile --dir $cap/res -o target/res/cap.zip
aapt2 compile --dir src/main/res -o target/res/app.zip
aapt2 link -I target/lib/android-all-14-robolectric-10818077.jar --manifest src/main/AndroidManifest.xml -A src/main/assets -A $cap/assets -o target/app.apk --java target/gen --extra-packages $pk target/res/*.zip
rm target/gen/com/galnoto/rwo/R.java
javac -d target/classes -cp $cp $(find $cap/java target/gen src/main/java src/test/java -name '*.java')
mkdir -p target/classes/com/android/tools
echo android_resource_apk=$PWD/target/app.apk > target/classes/com/android/tools/test_config.properties
java -cp target/classes:$cp org.junit.runner.JUnitCore com.galnoto.rwo.MainActivityTest
