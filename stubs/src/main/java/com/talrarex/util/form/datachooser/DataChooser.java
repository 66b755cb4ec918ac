/*
 * Stand-in for the platform's interface of a form's data chooser. The text typed in the field
 * comes as the criterion GetDataChooserContentServlet_parameter_query.
 */
package com.talrarex.util.form.datachooser;

import java.util.List;
import java.util.Map;

public interface DataChooser
{
	List<Map<String, String>> getDataChooserResult(int start, int limit, String sortProperty, String sortDirection,
			Map<String, String> criteria, Map<String, String> customKeys);

	int getDataChooserResultSize(Map<String, String> criteria, Map<String, String> customKeys);
}
