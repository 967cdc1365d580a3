package org.solmerio.engine.index.shared;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.eclipse.jgit.errors.TransportException;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.RemoteSession;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.sshd.ServerKeyDatabase;
import org.eclipse.jgit.transport.sshd.SshdSessionFactory;
import org.eclipse.jgit.transport.sshd.SshdSessionFactoryBuilder;
import org.eclipse.jgit.util.FS;
import org.solmerio.engine.index.shared.GitUtils.MelnevoGitCredentialsProvider;

/**
 * An SSH session factory that authenticates with the private key held by the credentials (not with keys from the
 * user's SSH folder) and accepts any host key, like the credentials provider answers every yes/no question with yes.
 * It hands on to JGit's Apache MINA SSH support.
 */
public class ApacheMinaSshSessionFactory extends SshSessionFactory {

	/** The factory that makes the sessions. */
	private final SshdSessionFactory delegate;

	/** Constructor. */
	public ApacheMinaSshSessionFactory(URIish location, MelnevoGitCredentialsProvider credentials) {
		delegate = new SshdSessionFactoryBuilder().setHomeDirectory(FS.DETECTED.userHome())
				.setSshDirectory(FS.DETECTED.userHome().toPath().resolve(".ssh").toFile())
				.setDefaultKeysProvider(sshDirectory -> loadKeys(location, credentials.getSshPrivateKey()))
				.setServerKeyDatabase((homeDirectory, sshDirectory) -> new AcceptAllServerKeys()).build(null);
	}

	/** Reads the key pairs from the private key text. */
	private static Iterable<KeyPair> loadKeys(URIish location, String privateKey) {
		try {
			return SecurityUtils.loadKeyPairIdentities(null, NamedResource.ofName(location.toString()),
					new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8)), null);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalArgumentException("Could not read the SSH private key for " + location, e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public RemoteSession getSession(URIish uri, CredentialsProvider credentialsProvider, FS fs, int timeoutMillis)
			throws TransportException {
		return delegate.getSession(uri, credentialsProvider, fs, timeoutMillis);
	}

	/** {@inheritDoc} */
	@Override
	public String getType() {
		return delegate.getType();
	}

	/** A host key database that knows no keys and accepts every key. */
	private static class AcceptAllServerKeys implements ServerKeyDatabase {

		/** {@inheritDoc} */
		@Override
		public List<PublicKey> lookup(String connectAddress, InetSocketAddress remoteAddress,
				Configuration config) {
			return Collections.emptyList();
		}

		/** {@inheritDoc} */
		@Override
		public boolean accept(String connectAddress, InetSocketAddress remoteAddress, PublicKey serverKey,
				Configuration config, CredentialsProvider provider) {
			return true;
		}
	}
}
