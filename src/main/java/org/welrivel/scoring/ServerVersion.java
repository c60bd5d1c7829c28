package org.welrivel.scoring;

/**
 * Major and minor version of the server.
 * Only the major version is compared; the minor version is just informational.
 */
public class ServerVersion {
	
	public int major;
	
	public int minor;
	/**
	 * @param major
	 * @param minor
	 */
	public ServerVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode use only major, so 3.1 equals 3.2.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServerVersion other = (ServerVersion) obj;
		if (major != other.major)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return 31 + major;
	}

	@Override
	public String toString() {
		return "ServerVersion [major=" + major + "]";
	}
}
