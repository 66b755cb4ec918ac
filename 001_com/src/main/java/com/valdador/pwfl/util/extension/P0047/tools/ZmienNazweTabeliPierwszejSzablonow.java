/*
 * Renames the title of the first grid in each form template of one category, and re-stores every
 * template that has a first grid under a shortened name, whether or not its title matched. For
 * each template it reads the blob as UTF-8 JSON and parses it with Gson into FormTemplateDto to
 * check and change the title. It then deletes the stored template and saves a fresh copy whose
 * JSON keeps all original properties. A failure in one template is logged and the loop moves on,
 * except when both the rewrite and the fallback save fail, which stops the run.
 */
package com.valdador.pwfl.util.extension.P0047.tools;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrarex.CUF.database.formTemplate.FormTemplate;
import com.talrarex.CUF.database.formTemplate.FromTemplateService;
import com.valdador.cuf.database.HibernateHelper;
import com.valdador.cuf.web.dto.form.FormTemplateDto;
import com.valdador.cuf.web.dto.form.FormTemplateGridDto;

import java.io.InputStream;
import java.io.StringWriter;
import java.sql.Blob;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class ZmienNazweTabeliPierwszejSzablonow {
	
	private static Logger log = Logger.getLogger(ZmienNazweTabeliPierwszejSzablonow.class);

	
	public static void execute(String kategoria, String nazwa_tabeli, String nowa_nazwa_tabeli){
		FromTemplateService templateService = new FromTemplateService();
		try{
			List<FormTemplate> templates = (List<FormTemplate>) templateService.findByAny(null, null, null, kategoria);
			if(templates == null){
				log.debug("templates null");
				return;
			}


			//aby zapisac zmiany template jest usuwany i zapisywany ponownie
	        //idziemy po wszystkich template'ach formatek
			for(FormTemplate i : templates){
				try{
					
					String json_data_str = null;
					//przyjmujemy, ze pierwsza tabela to tabela
					FormTemplateDto new_dto = null;
					
					StringWriter writer = new StringWriter();
					// Try-with-resources closes the blob stream even when copying fails.
					try(InputStream blob_stream = i.getBlobData().getBinaryStream()){
						IOUtils.copy(blob_stream, writer, "UTF-8");
					}
					json_data_str = writer.toString();
					
					new_dto = new Gson().fromJson(json_data_str, FormTemplateDto.class);
					
					if(new_dto == null){
						log.debug("nie udana zamiana z blobdata: " + i.getTemplateName());
						continue;
					}
					
					
					//sprawdzenie czy formatka ma pierwsza tabele
					if(new_dto.getGrids() == null || new_dto.getGrids().isEmpty() || new_dto.getGrids().get(0) == null){
						log.debug("brak tabeli: " + i.getTemplateName());
						continue;
					}

					//nie potrzebnie tworze obiekt, wiec w razie co mozna calosc byloby zrobic na jsonie
					
					log.debug("nazwa_tabeli: "  + new_dto.getGrids().get(0).getTitle());
					
					// The comparison is exact and case-sensitive; a null title throws here, and
					// the outer handler logs it and skips the template.
					if(new_dto.getGrids().get(0).getTitle().equals(nazwa_tabeli)){
						new_dto.getGrids().get(0).setTitle(nowa_nazwa_tabeli);
						log.debug("nazwa zostala zmieniona");
					}

					
					String stara_nazwa_template = i.getTemplateName();
					String nowa_nazwa_template = stara_nazwa_template;
					
					log.debug("stara_nazwa_template: " + stara_nazwa_template);
					
					try{
						// Keeps the segment after the first "::", so "proc::Form" gives "Form" and
						// "a::b::c" gives "b"; with no "::" the index is out of range and the old
						// name is kept.
						nowa_nazwa_template = stara_nazwa_template.split("::")[1];
					}catch(Exception e){
						log.error("Nie udane splitowanie nazwy template");
					}
					
					
					log.debug("nowa_nazwa_template: " + nowa_nazwa_template);
					
					
					//usuniecie starego template i utworzenie nowego
					try{
						log.debug("usuwanie templatu");
						i.setTemplateName(nowa_nazwa_template);
						// The original is deleted before the copy is saved, so if anything after
						// this throws, only the fallback below puts a template back.
						templateService.delete(i);
						
						log.debug("tworzenie FormTemplate");
						FormTemplate zmieniony_ft = new FormTemplate();
						zmieniony_ft.setUserId(i.getUserId());
						zmieniony_ft.setActivityDefId(i.getActivityDefId());
						zmieniony_ft.setVersion(i.getVersion());
						zmieniony_ft.setDefault(i.getDefault());
						zmieniony_ft.setProcessDefId(i.getProcessDefId());
						zmieniony_ft.setTemplateName(nowa_nazwa_template);
						zmieniony_ft.setCategory(i.getCategory());
						
						log.debug("ustawianie bloba");
						// tytul ustawiany w odczytanym jsonie, aby zachowac wlasciwosci, ktorych dto nie zna
						JsonObject json_data = new Gson().fromJson(json_data_str, JsonObject.class);
						// Only grids[0].title is changed in the raw JSON, so properties the DTO
						// does not model survive; a missing grids array throws and goes to the
						// fallback.
						json_data.getAsJsonArray("grids").get(0).getAsJsonObject().addProperty("title", new_dto.getGrids().get(0).getTitle());
						String change_str_data = new Gson().toJson(json_data);
						Blob blob = HibernateHelper.createBlob(change_str_data.getBytes("UTF-8"));
						zmieniony_ft.setBlobData(blob);
						zmieniony_ft.setData(change_str_data);
						
						log.debug("zapis zmienionego FormTemplate: " + nowa_nazwa_template);
						templateService.save(zmieniony_ft);
					}catch(Exception e){
						try{
							log.error("nie udany zapis zmienionego jsona");
							log.error(e);

							i.setTemplateName(nowa_nazwa_template);
							log.debug("zapis zmienionego FormTemplate: " + nowa_nazwa_template);
							// The fallback saves the original object, with its old data but the
							// new name; if that save also fails, the break abandons all remaining
							// templates.
							templateService.save(i);
						}catch(Exception blad_zapisu){
							log.debug("nie udany zapis oryginalnego jsona: " + nowa_nazwa_template);
							break;
						}
					}
					
				}catch(Exception e){
					log.error("nie udane przetwarzanie: " + i.getTemplateName());
					log.error(e);
				}
			}


		}catch(Exception e){
			log.debug(e.getMessage(), e);
		}	
	}
}
