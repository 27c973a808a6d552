/*
 * Models a user report as a Parse object, with a query helper for reading reports.
 */
package app.chat.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Report")
public class Report extends ParseObject {

	public Report() {
		super("_Automatic");
	}

	public static ParseQuery<Report> getQuery() {
		return new ParseQuery<>(Report.class);
	}
}
