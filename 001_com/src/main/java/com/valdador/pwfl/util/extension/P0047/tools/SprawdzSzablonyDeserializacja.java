/*
 * Reports which stored form templates can no longer be read as FormTemplateDto. It loads templates
 * with every filter argument null, parses each template's data with Jackson, and logs at debug
 * level the names of those that fail. Nothing is written back.
 */
package com.valdador.pwfl.util.extension.P0047.tools;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.CUF.database.formTemplate.FormTemplate;
import com.talrarex.CUF.database.formTemplate.FromTemplateService;
import com.valdador.cuf.web.dto.form.FormTemplateDto;

import java.util.List;

import org.apache.log4j.Logger;

public class SprawdzSzablonyDeserializacja {
	
	private static Logger log = Logger.getLogger(SprawdzSzablonyDeserializacja.class);
	
	public static void execute(){
		FromTemplateService templateService = new FromTemplateService();
		try{
			List<FormTemplate> templates = (List<FormTemplate>) templateService.findByAny(null, null, null, null);
			if(templates == null){
				log.debug("templates null");
				return;
			}
			
			StringBuilder sb = new StringBuilder();
			

			for(FormTemplate i : templates){
				log.debug(i.getProcessDefId() + ", templatename: " + i.getTemplateName());
				try{
					ObjectMapper mapper = new ObjectMapper();
					// Unknown JSON properties are ignored, so extra fields alone do not mark a
					// template as broken.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					mapper.readValue(i.getData(), FormTemplateDto.class);
				}catch(Exception e){
					// Failures build a quoted list with a trailing comma: failing templates A and
					// B give 'A','B',.
					sb.append("'"+i.getTemplateName()+"',");
					log.debug("nie odczytano: " + i.getTemplateName());
				}
			}
			
			log.debug("szablony, ktore nie dzialaja: " + sb.toString());
			
		}catch(Exception e){
			log.debug(e.getMessage(), e);
		}
	}
}
