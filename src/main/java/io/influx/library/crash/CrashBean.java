package io.influx.library.crash;

/**
 * One crash report, kept in the local crash log until the server takes it.
 */
public class CrashBean {

	private String name;
	private String reason;
	private String message;
	private String date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
