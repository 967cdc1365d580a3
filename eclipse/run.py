#!/usr/bin/env python3
"""Builds the plug-in, assembles an Eclipse IDE runtime from the platform's Maven artifacts and starts it.

Usage: python3 eclipse/run.py [--no-build] [--assemble-only] [WORKSPACE]

The runtime lies in target/eclipse: plugins/ holds the bundles that `mvn package` copies there,
configuration/config.ini lists and starts them. WORKSPACE defaults to target/workspace; the
runtime's log is WORKSPACE/.metadata/.log, and -consoleLog copies it to the console. Without a
DISPLAY the workbench runs under xvfb-run.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RUNTIME = os.path.join(ROOT, 'target', 'eclipse')
PLUGINS = os.path.join(RUNTIME, 'plugins')

# Jars that the platform needs as the one bundle org.apache.batik.css, which Maven Central does not serve.
BATIK_PARTS = ['batik-css', 'batik-util', 'batik-constants', 'batik-i18n', 'batik-shared-resources',
		'xmlgraphics-commons', 'xml-apis-ext', 'commons-io', 'commons-logging']

# Bundles started at a start level of their own, as the platform's own products do.
START_LEVELS = {'org.eclipse.equinox.common': '@2:start', 'org.apache.felix.scr': '@2:start',
		'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}


def manifest_bytes(headers):
	"""Writes manifest headers with the line length of 72 bytes that the JAR format asks for."""
	out = []
	for key, value in headers:
		line = f'{key}: {value}'.encode()
		out.append(line[:72])
		line = line[72:]
		while line:
			out.append(b' ' + line[:71])
			line = line[71:]
	return b'\r\n'.join(out) + b'\r\n\r\n'


def read_manifest(jar):
	"""Reads a jar's manifest into (key, value) pairs."""
	text = zipfile.ZipFile(jar).read('META-INF/MANIFEST.MF').decode('utf-8')
	text = re.sub(r'\r?\n ', '', text)
	return [tuple(line.split(': ', 1)) for line in re.split(r'\r?\n', text) if ': ' in line]


def jar_of(name):
	"""Finds the copied jar of an artifact."""
	found = [jar for jar in glob.glob(os.path.join(PLUGINS, name + '-*.jar'))
			if re.fullmatch(re.escape(name) + r'-\d[^-]*\.jar', os.path.basename(jar))]
	return found[0] if found else None


def wrap_batik():
	"""Merges the Batik CSS parser and its libraries into one bundle that exports all their packages."""
	jars = [jar for jar in map(jar_of, BATIK_PARTS) if jar]
	target = os.path.join(PLUGINS, 'org.apache.batik.css-1.17.0.jar')
	packages = set()
	with zipfile.ZipFile(target, 'w', zipfile.ZIP_DEFLATED) as out:
		names = set()
		for jar in jars:
			with zipfile.ZipFile(jar) as source:
				for entry in source.infolist():
					if entry.filename.startswith('META-INF/') or entry.filename in names or entry.is_dir():
						continue
					names.add(entry.filename)
					out.writestr(entry.filename, source.read(entry))
					if entry.filename.endswith('.class'):
						packages.add(os.path.dirname(entry.filename).replace('/', '.'))
		exports = ','.join(p + (';version="1.3.0"' if p.startswith('org.w3c.css.sac') else ';version="1.17.0"')
				for p in sorted(packages))
		out.writestr('META-INF/MANIFEST.MF', manifest_bytes([('Manifest-Version', '1.0'),
				('Bundle-ManifestVersion', '2'), ('Bundle-SymbolicName', 'org.apache.batik.css'),
				('Bundle-Version', '1.17.0'), ('DynamicImport-Package', '*'), ('Export-Package', exports)]))
	for jar in jars:
		os.remove(jar)


def make_jxpath_imports_optional():
	"""JXPath's manifest asks for servlet, JDOM and BeanUtils packages that the platform never uses."""
	jar = jar_of('commons-jxpath')
	if not jar:
		return
	headers = read_manifest(jar)
	optional = re.compile(r'(javax\.servlet|org\.jdom|org\.apache\.commons\.beanutils)')
	headers = [(key, ','.join(p + ';resolution:=optional' if optional.match(p) and 'resolution:=' not in p else p
			for p in re.split(r',(?=[a-z])', value)) if key == 'Import-Package' else value)
			for key, value in headers]
	patched = jar + '.tmp'
	with zipfile.ZipFile(jar) as source, zipfile.ZipFile(patched, 'w', zipfile.ZIP_DEFLATED) as out:
		for entry in source.infolist():
			data = manifest_bytes(headers) if entry.filename == 'META-INF/MANIFEST.MF' else source.read(entry)
			out.writestr(entry, data)
	os.replace(patched, jar)


def assemble():
	"""Completes target/eclipse: fixes the two libraries, adds the plug-in and writes config.ini."""
	if jar_of('batik-css'):
		wrap_batik()
	make_jxpath_imports_optional()
	for jar in glob.glob(os.path.join(PLUGINS, 'animal-sniffer-annotations-*.jar')):
		os.remove(jar)
	plugin = glob.glob(os.path.join(ROOT, 'target', 'com.melnevo.ide-*.jar'))
	if plugin:
		shutil.copy(plugin[0], os.path.join(PLUGINS, 'com.melnevo.ide.jar'))
	framework = jar_of('org.eclipse.osgi')
	bundles = []
	for jar in sorted(glob.glob(os.path.join(PLUGINS, '*.jar'))):
		name = re.sub(r'-\d[^-]*\.jar$|\.jar$', '', os.path.basename(jar))
		if jar != framework and name != 'org.eclipse.equinox.launcher':
			bundles.append('reference:file:' + jar + START_LEVELS.get(name, ''))
	configuration = os.path.join(RUNTIME, 'configuration')
	# A fresh configuration: the extension registry's cache of an earlier run would outlive -clean.
	shutil.rmtree(configuration, ignore_errors=True)
	os.makedirs(configuration)
	with open(os.path.join(configuration, 'config.ini'), 'w') as config:
		config.write('osgi.bundles=' + ','.join(bundles) + '\n')
		config.write('osgi.bundles.defaultStartLevel=4\n')
		config.write('osgi.framework=file:' + framework + '\n')
		config.write('eclipse.application=org.eclipse.ui.ide.workbench\n')
	return framework, configuration


def main(args):
	if '--no-build' not in args:
		subprocess.run(['mvn', '-B', '-q', '-DskipTests', 'package'], cwd=ROOT, check=True)
	framework, configuration = assemble()
	if '--assemble-only' in args:
		return 0
	positional = [arg for arg in args if not arg.startswith('--')]
	workspace = os.path.abspath(positional[0] if positional else os.path.join(ROOT, 'target', 'workspace'))
	command = ['java', '-jar', jar_of('org.eclipse.equinox.launcher'), '-clean', '-configuration', configuration,
			'-data', workspace, '-consoleLog']
	if not os.environ.get('DISPLAY'):
		command = ['xvfb-run', '-a', '-s', '-screen 0 1280x1024x24'] + command
	return subprocess.run(command).returncode


if __name__ == '__main__':
	sys.exit(main(sys.argv[1:]))
