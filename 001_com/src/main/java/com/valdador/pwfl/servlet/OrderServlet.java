/*
 * Serves GET /order/getorderdata by running one named query through ExecuteQueryDataChooser with
 * the order number as its parameter. The rows come back as a list of string maps, which
 * @ResponseBody writes straight into the response.
 */
package com.valdador.pwfl.servlet;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/order")
public class OrderServlet {

	@ResponseBody
	@RequestMapping(value = "getorderdata", method = RequestMethod.GET)
	public List<Map<String,String>> getOrderSchedules(String orderNo) {
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
		Map<String, String> mCriteria = new HashMap<String,String>();
		// orderNo goes in under the criteria key the chooser reads its query parameter from, and
		// the custom key on the next line picks the stored query zam_nr_emigo_dane; both maps are
		// built fresh on every request.
		mCriteria.put("GetDataChooserContentServlet_parameter_query", orderNo);
		Map<String, String> mCustomKeys = new HashMap<String,String>();
		mCustomKeys.put("NameForQuery", "zam_nr_emigo_dane"); 
		// The chooser's list replaces the empty list made above, so that empty list is never what
		// gets returned.
		result = qdc.getDataChooserResult(0, 1000, "", "", mCriteria, mCustomKeys);
		return result;
	}
	
}
