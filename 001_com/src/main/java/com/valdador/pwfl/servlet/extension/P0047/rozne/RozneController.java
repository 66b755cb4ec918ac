/*
 * Answers whether documents are attached to an activity of a process for one document class. The
 * check is delegated to P0047Tools.checkDocument, and the outcome comes back as a JSON map with
 * "message" holding the boolean result and "success".
 */
package com.valdador.pwfl.servlet.extension.P0047.rozne;

import com.talrarex.util.extension.P0047.P0047Tools;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/custom/rozne")
public class RozneController {

	private static Logger log = Logger.getLogger(RozneController.class);

	@RequestMapping(value = "CheckAddDocument")
	public @ResponseBody
	Map<String, Object> CheckAddDocument(@RequestParam String procid,
			@RequestParam String actid,
			@RequestParam String docclass) {
		
		boolean answer = true;
		
		log.debug("sprawdzenie podpietych dokumentow dla klasy " + docclass +
				": " + actid);
		String sResult = P0047Tools.checkDocument(procid, actid, docclass);
		log.debug("wynik sprawdzenia podpietych dokumentow dla klasy " + docclass +
				": " + sResult);
		
		// The comparison is exact and case-sensitive, so any other reply, such as "tak", makes
		// "message" false. "success" is true whatever the outcome.
		if (sResult.equals("TAK") == false) {
			answer = false;
		}
		
		Map<String, Object> response_object = new HashMap<String, Object>();

		response_object.put("message", answer);
		response_object.put("success", true);

		return response_object;
	}
}
