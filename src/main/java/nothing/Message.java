/*
 * Plain mutable record of one message's strings, lines and status.
 */
package nothing;

import java.util.Vector;

public final class Message {

	public String author, title, body, url, date;
	public Vector lines;
	public int status;

}
