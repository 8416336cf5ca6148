#!/usr/bin/env python3
"""Builds the Android resources for the Maven build, as the Android Gradle plugin would.

1. Unzips every AAR that maven-dependency-plugin copied: classes.jar and libs/*.jar go straight into
   target/classes (the compile and test class path), res/ into the unpacked folder.
2. Rewrites the AARs' res for Debian's aapt (v1, framework API 29):
   - `<id name=x/>` -> `<item type="id" name=x/>`; `format=` dropped from `<attr name="android:..">`;
     `"@id/` -> `"@+id/` in non-values XML; `<macro>` inlined; `30%` dimens as fraction items;
   - R1: folders qualified -vNN with NN above the framework's level are dropped;
   - R2: `android:X` attributes the framework does not make public are dropped.
3. Runs aapt once over the app's res and every library res: the app's R, target/aapt/R.txt and resources.ap_.
4. Writes one R.java per library package with the symbols of its R.txt, valued from the final R.txt
   (R2r: styleable entries of dropped framework attributes are put back with their real ids).
"""
import argparse, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ap = argparse.ArgumentParser()
for k in ('aars', 'unpacked', 'manifest', 'res', 'assets', 'framework', 'classes', 'r-out', 'apk', 'symbols'):
    ap.add_argument('--' + k, required=True)
a = ap.parse_args()

ANDROID_NS = 'http://schemas.android.com/apk/res/android'


def framework_info(apk):
    level = 29
    out = subprocess.run(['aapt', 'dump', 'badging', apk], capture_output=True, text=True).stdout
    m = re.search(r"versionCode='(\d+)'", out)
    if m:
        level = int(m.group(1))
    public = set()
    out = subprocess.run(['aapt', 'dump', 'resources', apk], capture_output=True, text=True).stdout
    for line in out.splitlines():
        m = re.search(r'spec resource 0x[0-9a-f]+ android:attr/(\S+): flags=0x([0-9a-f]+)', line)
        if m and int(m.group(2), 16) & 0x40000000:
            public.add(m.group(1))
    return level, public


def fix_values(text, public):
    text = re.sub(r'<id\s+name=', '<item type="id" name=', text)
    text = re.sub(r'<attr\s[^>]*name="android:[^"]+"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)

    def drop_attr(m):
        return '' if m.group(1) not in public else m.group(0)
    text = re.sub(r'<attr\s+name="android:([^"]+)"[^>]*?/>', drop_attr, text)
    text = re.sub(r'<attr\s+name="android:([^"]+)"[^>/]*?>.*?</attr>', drop_attr, text, flags=re.S)
    text = re.sub(r'<item\s+name="android:([^"]+)"[^>]*>.*?</item>', drop_attr, text, flags=re.S)
    text = re.sub(r'<dimen\s+name="([^"]+)">\s*([0-9.]+%)\s*</dimen>',
                  r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    return text


def fix_xml(text, public):
    text = text.replace('"@id/', '"@+id/')

    def drop(m):
        return '' if m.group(1) not in public else m.group(0)
    return re.sub(r'\s+android:([A-Za-z_]+)="[^"]*"', drop, text)


def inline_macros(res_dirs):
    macros = {}
    for d in res_dirs:
        for root, _, files in os.walk(d):
            if not os.path.basename(root).startswith('values'):
                continue
            for f in files:
                p = os.path.join(root, f)
                t = open(p, encoding='utf-8').read()
                if '<macro' not in t:
                    continue
                for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', t, re.S):
                    macros[m.group(1)] = m.group(2).strip()
                t = re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', '', t, flags=re.S)
                open(p, 'w', encoding='utf-8').write(t)
    if not macros:
        return
    for _ in range(3):
        for k, v in macros.items():
            macros[k] = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), v)
    for d in res_dirs:
        for root, _, files in os.walk(d):
            for f in files:
                if not f.endswith('.xml'):
                    continue
                p = os.path.join(root, f)
                t = open(p, encoding='utf-8').read()
                if '@macro/' in t:
                    t = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
                    open(p, 'w', encoding='utf-8').write(t)


def unpack(level, public):
    libs = []  # (package, res dir or None, R.txt path or None)
    if os.path.isdir(a.unpacked):
        shutil.rmtree(a.unpacked)
    os.makedirs(a.classes, exist_ok=True)
    for name in sorted(os.listdir(a.aars)) if os.path.isdir(a.aars) else []:
        if not name.endswith('.aar'):
            continue
        dest = os.path.join(a.unpacked, name[:-4])
        with zipfile.ZipFile(os.path.join(a.aars, name)) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')]
        libdir = os.path.join(dest, 'libs')
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in sorted(os.listdir(libdir)) if j.endswith('.jar')]
        for j in jars:
            if not os.path.exists(j):
                continue
            with zipfile.ZipFile(j) as z:
                for info in z.infolist():
                    n = info.filename
                    if info.is_dir() or (n.startswith('META-INF/') and not n.endswith('.kotlin_module')):
                        continue
                    z.extract(info, a.classes)
        res = os.path.join(dest, 'res')
        if os.path.isdir(res):
            for sub in list(os.listdir(res)):
                m = re.search(r'-v(\d+)(?=-|$)', sub)
                if m and int(m.group(1)) > level:
                    shutil.rmtree(os.path.join(res, sub))
            for root, _, files in os.walk(res):
                values = os.path.basename(root).startswith('values')
                for f in files:
                    if not f.endswith('.xml'):
                        continue
                    p = os.path.join(root, f)
                    t = open(p, encoding='utf-8').read()
                    n = fix_values(t, public) if values else fix_xml(t, public)
                    if n != t:
                        open(p, 'w', encoding='utf-8').write(n)
        else:
            res = None
        pkg = ET.parse(os.path.join(dest, 'AndroidManifest.xml')).getroot().get('package')
        rtxt = os.path.join(dest, 'R.txt')
        if not (os.path.exists(rtxt) and os.path.getsize(rtxt) > 0):
            rtxt = None
        libs.append((pkg, res, rtxt))
    inline_macros([r for _, r, _ in libs if r])
    return libs


def read_rtxt(path):
    """{(type, name): (javatype, value)}, in file order."""
    out = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        jt, typ, name, val = parts
        out[(typ, name)] = (jt, val.strip())
    return out


def styleable_children(syms):
    """{styleable: [(index, attr)]}: each index entry goes to the longest styleable name it starts with."""
    arrays = {n for (t, n), v in syms.items() if t == 'styleable' and v[0] == 'int[]'}
    kids = {n: [] for n in arrays}
    for (t, n), v in syms.items():
        if t != 'styleable' or v[0] != 'int':
            continue
        parts = n.split('_')
        for k in range(len(parts) - 1, 0, -1):
            owner = '_'.join(parts[:k])
            if owner in arrays:
                kids[owner].append((int(v[1]), '_'.join(parts[k:])))
                break
    for n in kids:
        kids[n].sort()
    return kids


def write_library_r(pkg, lib_syms, final, framework_attr_ids):
    lines = ['/* Generated by tools/android_res.py from the library R.txt. */', f'package {pkg};', '',
             'public final class R {']
    by_type = {}
    for (typ, name), v in lib_syms.items():
        by_type.setdefault(typ, []).append((name, v))
    for typ in sorted(by_type):
        lines.append(f'  public static final class {typ} {{')
        if typ == 'styleable':
            lib_kids = styleable_children(lib_syms)
            fin_kids = styleable_children(final)
            arrays = [(n, v) for n, v in by_type[typ] if v[0] == 'int[]']
            for name, (jt, val) in arrays:
                fin = final.get(('styleable', name))
                if not fin:
                    print(f'android_res: {pkg}: styleable {name} missing from the final table; skipped')
                    continue
                ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', fin[1])]
                fin_idx = {attr: i for i, attr in fin_kids.get(name, [])}
                entries = [(ids[i], attr) for attr, i in fin_idx.items() if i < len(ids)]
                for _, attr in lib_kids.get(name, []):
                    if attr not in fin_idx and attr.startswith('android_') and attr[8:] in framework_attr_ids:
                        entries.append((framework_attr_ids[attr[8:]], attr))  # R2r
                entries.sort(key=lambda e: e[0])
                lines.append(f'    public static final int[] {name} = {{ ' +
                             ', '.join(f'0x{i:08x}' for i, _ in entries) + ' };')
                for i, (_, attr) in enumerate(entries):
                    lines.append(f'    public static final int {name}_{attr} = {i};')
        else:
            for name, (jt, val) in by_type[typ]:
                fin = final.get((typ, name))
                if not fin:
                    continue
                lines.append(f'    public static final {fin[0]} {name} = {fin[1]};')
        lines.append('  }')
    lines.append('}')
    d = os.path.join(a.r_out, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def framework_attr_ids_from_rtxts(libs):
    """Ids of framework attrs named in library R.txt styleables (e.g. android:lStar), for R2r."""
    ids = {}
    for _, _, rtxt in libs:
        if not rtxt:
            continue
        syms = read_rtxt(rtxt)
        for name, kids in styleable_children(syms).items():
            vals = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', syms[('styleable', name)][1])]
            for i, attr in kids:
                if attr.startswith('android_') and i < len(vals) and vals[i] < 0x02000000:
                    ids.setdefault(attr[8:], vals[i])
    return ids


def main():
    level, public = framework_info(a.framework)
    libs = unpack(level, public)
    os.makedirs(a.r_out, exist_ok=True)
    os.makedirs(a.symbols, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', a.manifest, '-I', a.framework,
           '-J', a.r_out, '--output-text-symbols', a.symbols, '-F', a.apk]
    if os.path.isdir(a.res):
        cmd += ['-S', a.res]
    for _, res, _ in sorted(libs, key=lambda l: l[1] or ''):
        if res:
            cmd += ['-S', res]
    if os.path.isdir(a.assets):
        cmd += ['-A', a.assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('android_res: aapt failed')
    final = read_rtxt(os.path.join(a.symbols, 'R.txt'))
    fw_ids = {k: v for k, v in framework_attr_ids_from_rtxts(libs).items() if k not in public}
    app_pkg = ET.parse(a.manifest).getroot().get('package')
    done = set()
    for pkg, res, rtxt in libs:
        if not rtxt or pkg in done or pkg == app_pkg:
            continue
        done.add(pkg)
        write_library_r(pkg, read_rtxt(rtxt), final, fw_ids)
    print(f'android_res: {len(libs)} AARs, aapt ok, {len(done)} library R classes')


main()
