#!/usr/bin/env python3
"""Mirrors src/main/java into the build's source folder, leaving out the files that build-excludes.txt lists.

build-excludes.txt: one path a line, relative to src/main/java (a folder ending in / takes all below it); '#' starts a comment.
"""
import os, shutil, sys

src, excludes, out = sys.argv[1:4]
skip = []
for line in open(excludes, encoding='utf-8'):
    line = line.split('#', 1)[0].strip()
    if line:
        skip.append(line)

def excluded(rel):
    return any(rel == s or (s.endswith('/') and rel.startswith(s)) for s in skip)

wanted = set()
for root, _, files in os.walk(src):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), src).replace(os.sep, '/')
        if not excluded(rel):
            wanted.add(rel)
for root, _, files in os.walk(out) if os.path.isdir(out) else []:
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), out).replace(os.sep, '/')
        if rel not in wanted:
            os.remove(os.path.join(root, f))
for rel in wanted:
    s, d = os.path.join(src, rel), os.path.join(out, rel)
    if os.path.exists(d) and os.path.getmtime(d) >= os.path.getmtime(s) and os.path.getsize(d) == os.path.getsize(s):
        continue
    os.makedirs(os.path.dirname(d), exist_ok=True)
    shutil.copy2(s, d)
print(f'copy_sources: {len(wanted)} files in the build, {len(skip)} exclude entries')
