/*
 * Base for serializable events that carry an integer context code and an optional data object.
 * Construction also saves, as text, the stack trace of the code that created the event. toString
 * shows that trace, but equals and hashCode leave it out.
 */
package tcdc.da4.event;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

public abstract class AbstractEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	protected int context;

	protected Object data;

	private String sourceOfEvent;

	public AbstractEvent(final int context, final Object data) {

		this.context = context;
		this.data = data;
		recordSourceOfEvent();
	}

	private void recordSourceOfEvent() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		// The exception is never thrown; its trace lists the constructor chain and the calling
		// code.
		Exception here = new Exception();
		here.printStackTrace(printWriter);
		sourceOfEvent = stringWriter.toString();
	}

	public int getContext() {
		return context;
	}

	public Object getData() {
		return data;
	}

	protected String getSourceOfEvent() {
		return sourceOfEvent;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (o.getClass() != this.getClass())
			return false;
		AbstractEvent castedObj = (AbstractEvent) o;
		// Equality needs the same runtime class, the same context and null-safe equal data. Fields
		// added by subclasses are not compared.
		return context == castedObj.context &&
				( data == null ? castedObj.data == null : data.equals(castedObj.data) );
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// The class is not mixed in, so events of different classes with the same context and data
		// hash alike. Example: context 1000 with null data gives 31*(31*32+1000)+0 = 61752.
		int hashCode = 1;
		hashCode = 31 * hashCode + 1;
		hashCode = 31 * hashCode + context;
		hashCode = 31 * hashCode + (data == null ? 0 : data.hashCode());
		return hashCode;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[AbstractEvent:");
		buffer.append(" context: ");
		buffer.append(context);
		buffer.append(" data: ");
		buffer.append(data);
		buffer.append(" sourceOfEvent: ");
		buffer.append(sourceOfEvent);
		buffer.append("]");
		return buffer.toString();
	}

}
