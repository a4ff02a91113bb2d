/*
 * Abstract initialization result: a status, an auth result and three string values.
 */
package app.status;

public abstract class InitResult {
	public abstract Status getStatus();

	public abstract AuthResult getAuthResult();

	public abstract String getId();

	public abstract String getValue();

	public abstract String getLocation();

	public enum Status {
		OK,
		BAD_CONFIG;
	}
}
