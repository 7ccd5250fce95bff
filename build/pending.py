#!/usr/bin/env python3
"""Recomputes pom.xml's list of build-set files that don't compile yet (between <!--PENDING--> and
<!--/PENDING-->): compiles src/main/java less the stay-outs (between <!--STAYOUT--> and <!--/STAYOUT-->),
plus stubs/java and the generated sources, with javac, and drops the files with errors until the rest
compiles. Run `mvn generate-sources` first, so that R and the unpacked AAR classes are in target/."""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
pom = open('pom.xml', encoding='utf-8').read()
stay_block = re.search(r'<!--STAYOUT-->(.*?)<!--/STAYOUT-->', pom, re.S).group(1)
stay = re.findall(r'<exclude>([^<]+)</exclude>', stay_block)
stay_re = [re.compile('^' + re.escape(p).replace(r'\*\*', '.*').replace(r'\*', '[^/]*') + '$') for p in stay]
roots = ['src/main/java', 'stubs/java', 'target/generated-sources/r', 'target/generated-sources/apklib']
files = {}
for r in roots:
    for d, _, fs in os.walk(r):
        for f in fs:
            if f.endswith('.java'):
                rel = os.path.relpath(os.path.join(d, f), r)
                if not any(x.match(rel) for x in stay_re):
                    files[os.path.join(d, f)] = rel
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=target/classpath.txt',
                '-Dmdep.includeScope=compile'], check=True)
cp = open('target/classpath.txt').read().strip() + ':target/classes'
pending = set()
with tempfile.TemporaryDirectory() as tmp:
    while True:
        todo = [f for f in files if f not in pending]
        open(tmp + '/files', 'w').write('\n'.join(todo))
        out = subprocess.run(['javac', '-J-Xmx4g', '-d', tmp + '/out', '-cp', cp, '-encoding', 'UTF-8', '-nowarn',
                              '-proc:none', '-Xmaxerrs', '100000', '-implicit:none',
                              '-XDshould-stop.ifNoError=FLOW', '@' + tmp + '/files'],
                             stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True).stdout
        bad = set()
        for line in out.splitlines():
            m = re.match(r'^(\S+\.java):\d+: error:', line)
            if m:
                bad.add(os.path.relpath(m.group(1)))
        if not bad:
            break
        if not bad - pending:
            sys.exit('errors outside the build set: %s' % sorted(bad)[:5])
        pending |= bad
        print('round: %d files with errors, %d pending' % (len(bad), len(pending)), file=sys.stderr)
rels = sorted(files[f] for f in pending)
block = ''.join('\n            <exclude>%s</exclude>' % r for r in rels) + '\n            '
pom = re.sub(r'<!--PENDING-->.*?<!--/PENDING-->', lambda m: '<!--PENDING-->' + block + '<!--/PENDING-->', pom, flags=re.S)
open('pom.xml', 'w', encoding='utf-8').write(pom)
print('%d files compile, %d pending' % (len(files) - len(pending), len(pending)))
