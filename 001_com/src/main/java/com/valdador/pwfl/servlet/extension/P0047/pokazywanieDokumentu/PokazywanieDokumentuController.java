/*
 * Serves two HTTP endpoints that work on the documents of a workflow process. The POST endpoint
 * loads every document of the process, keeps those whose document class id equals the id looked up
 * for the given class name, and deletes each of them. The GET endpoint loads the same process
 * document list and returns, as text, the file id of the document whose file date is latest, or an
 * empty string. Both paths share findDocumentByProcess and fetch services from the static
 * factories on each call, so the controller keeps no state besides its logger.
 */
package com.valdador.pwfl.servlet.extension.P0047.pokazywanieDokumentu;

import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/custom/pokazywanieDokumentu")
public class PokazywanieDokumentuController {

	private static Logger log = Logger
			.getLogger(PokazywanieDokumentuController.class);

	public PokazywanieDokumentuController() {

	}
	
//	usunDokumenty
	@RequestMapping(value = "usunDokumenty", method = RequestMethod.POST)
	public @ResponseBody
	void deleteDocumentByClassAndProcessId(@RequestParam String className,
			@RequestParam String processId) {
		log.debug("removeAllDocument processId: " + processId + " className: " + className);
		List<WfDocument> findDocuments = findDocumentByProcessAndClassName(processId, className);
		removeDocuments(findDocuments);	    
	}

	private List<WfDocument> findDocumentByProcessAndClassName(String processId, String className) {
		// Trimmed so that a name sent with surrounding spaces still resolves to its document
		// class.
		className = className.trim();
		List<WfDocument> findDocumentByProcess = findDocumentByProcess(processId);
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		Long dcId = dcs.getDocumentClass(className).getId();
		
		List<WfDocument> filterByDocClassName = new ArrayList<WfDocument>();
		for (WfDocument findDocument : findDocumentByProcess) {
			Long findDocumentDocumentClassId = findDocument.getDocumentClassId();
			log.debug("dcId: " + dcId + " findDocumentDocumentClassId: " + findDocumentDocumentClassId);
			// Long ids are compared with equals, because == on boxed values would compare object
			// identity rather than the numbers.
			if(dcId.equals(findDocumentDocumentClassId)){
				filterByDocClassName.add(findDocument);
			}
		}
		return filterByDocClassName;
	}

	private void removeDocuments(List<WfDocument> findDocuments) {
		DocumentService ds = ServiceFactory.getDocumentService();
		for (WfDocument findDocument : findDocuments) {
			log.debug("findDocument: " + findDocument.getId());
			ds.deleteDocument(findDocument);
		}
	}

//	fileIdOstatniegoDokumentu
	@RequestMapping(value = "fileIdOstatniegoDokumentu", method = RequestMethod.GET)
	public @ResponseBody
	String getLastProcessDocument(@RequestParam String processId) {
		log.debug("getLastProcessDocument className: " + processId);
		List<WfDocument> findDocuments = findDocumentByProcess(processId);
		WfDocument youngestDocument = getYoungestDocument(findDocuments);
		return getFileId(youngestDocument);
	}

	private List<WfDocument> findDocumentByProcess(String processId) {
		DocumentFinder df = FinderFactory.getDocumentFinder();
		// The finder is called with a one-element array holding "documentClass" alongside the
		// process id, and its list is passed on as is to both endpoints.
		List<WfDocument> findDocumentByProcess = df
				.getDocumentsFromProcess(processId, new String[] { "documentClass" });
		return findDocumentByProcess;
	}

	/**
	 * Keeps the first document with the strictly greatest file time, so for times 1000, 3000, 3000
	 * the first 3000 wins. Starting from 0 means only times after the epoch can be chosen, and an
	 * empty list returns null.
	 */
	private WfDocument getYoungestDocument(List<WfDocument> wfDocuments){
		Long bigestDate = 0L;
		WfDocument youngestDocument = null;
		for (WfDocument wfDocument : wfDocuments) {
			Long documentDate  = wfDocument.getFile().getFileDate().getTime();
			if(bigestDate < documentDate){
				bigestDate = documentDate;
				youngestDocument = wfDocument;
			}
		}
		return youngestDocument;
	}
	
	private String getFileId(WfDocument wfDocument) {
		String result = "";
		// A null document, as from a process with no documents, gives an empty response body
		// instead of an id.
		if(wfDocument != null){
			result = String.valueOf(wfDocument.getFile().getId());
		}
		return result;
	}
}
