"""Run by Maven in generate-sources: unpacks the AARs that Maven lists (their classes into
target/classes, test-only ones into target/test-classes), builds R and the resource apk with
Debian's aapt, and writes the test_config.properties that Robolectric reads."""
import glob, os, re, shutil, subprocess, zipfile

T = os.path.abspath('target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def aars(scope):
    with open(f'{T}/aars-{scope}.txt') as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def rewrite(res):
    """aapt 1 rejects some aapt2-era resources: rewrite the copies it is fed."""
    for d in glob.glob(f'{res}/*-v*'):
        if any(int(v) >= 30 for v in re.findall(r'-v(\d+)', d)):
            shutil.rmtree(d)
    files = glob.glob(f'{res}/*/*.xml')
    macros = {}
    for p in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()):
            macros[name] = value
    for p in files:
        s = open(p, encoding='utf-8').read()
        s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', s)
        for name, value in macros.items():
            s = s.replace(f'@macro/{name}', value)
        s = s.replace('<id name=', '<item type="id" name=').replace('</id>', '</item>')
        s = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group()), s)
        s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
        s = re.sub(r'\s*android:lStar="[^"]*"', '', s)
        s = re.sub(r'<attr name="android:lStar"\s*/>', '', s)
        if os.path.basename(os.path.dirname(p)).startswith('layout'):
            s = s.replace('"@id/', '"@+id/')
        open(p, 'w', encoding='utf-8').write(s)


main = aars('main')
res_dirs, packages = [], []
for aar in main + [a for a in aars('test') if a not in main]:
    d = f'{T}/aar/{os.path.basename(aar)[:-4]}'
    shutil.rmtree(d, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(d)
    for jar in glob.glob(f'{d}/classes.jar') + glob.glob(f'{d}/libs/*.jar'):
        with zipfile.ZipFile(jar) as z:
            z.extractall(f'{T}/classes' if aar in main else f'{T}/test-classes')
    if aar in main and os.path.isdir(f'{d}/res'):
        rewrite(f'{d}/res')
        res_dirs += ['-S', f'{d}/res']
        packages.append(re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml').read()).group(1))

gen = f'{T}/generated-sources/r'
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
                '-I', FRAMEWORK, '-S', 'src/main/res', *res_dirs, '-A', 'src/main/assets', '-J', gen,
                '-F', f'{T}/res.apk', '--extra-packages', ':'.join(packages)], check=True)
# core reads this field on SDK 31 and up; android:lStar was removed above
for r in glob.glob(f'{gen}/**/R.java', recursive=True):
    s = open(r, encoding='utf-8').read()
    s = re.sub(r'(public static (?:final )?int ColorStateListItem_lStar\s*=\s*\d+;)',
               r'\1 public static int ColorStateListItem_android_lStar = ColorStateListItem_lStar;', s)
    open(r, 'w', encoding='utf-8').write(s)

os.makedirs(f'{T}/test-classes/com/android/tools', exist_ok=True)
with open(f'{T}/test-classes/com/android/tools/test_config.properties', 'w') as f:
    f.write(f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
            f'android_resource_apk={T}/res.apk\nandroid_custom_package=com.sweet.candy.video\n')
