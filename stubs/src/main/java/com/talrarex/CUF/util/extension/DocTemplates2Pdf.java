/*
 * Stand-in for the platform's renderer of document templates (DOCX to PDF), a program outside the
 * project: it fills the template's @variable@ markers with the process's variables (in the text of
 * a DOCX's XML parts, or of a plain text template) and archives the result, in the template's own
 * format, as a new document of the class.
 */
package com.talrarex.CUF.util.extension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;

import host.Outbox;
import host.engine.Engine;

public class DocTemplates2Pdf
{
	public static class PrepeareDoc
	{
		/**
		 * @param optionalParameters variablesMarker (default "@"), documentIndices ("name=value"
		 *            strings)
		 * @return the id of the new document's file
		 */
		public static Long createPdfAndSaveInArchive(String templatePath, String docClassName,
				Map<String, Object> variables, String processId, Map<String, Object> optionalParameters) throws Exception
		{
			File template = Outbox.template(templatePath);
			Object marker = optionalParameters == null ? null : optionalParameters.get("variablesMarker");
			byte[] content = fill(Files.readAllBytes(template.toPath()), template.getName().toLowerCase().endsWith(".docx"),
					marker == null ? "@" : marker.toString(), variables);

			DocumentClass documentClass = new DocumentClassService().getDocumentClass(docClassName);
			if (documentClass == null)
			{
				throw new Exception("Brak klasy dokument\u00f3w " + docClassName);
			}
			Map<String, Object> indexes = new HashMap<String, Object>();
			Object indices = optionalParameters == null ? null : optionalParameters.get("documentIndices");
			if (indices instanceof String[])
			{
				for (String index : (String[]) indices)
				{
					int equals = index.indexOf('=');
					if (equals > 0)
					{
						indexes.put(index.substring(0, equals), index.substring(equals + 1));
					}
				}
			}
			DocumentDefinition definition = new DocumentDefinition();
			definition.setDocumentClassId(documentClass.getId());
			definition.setFileName(template.getName());
			definition.setInputStream(new ByteArrayInputStream(content));
			final Long classId = documentClass.getId();
			definition.setIndexes(Engine.inTransaction(t -> DocumentService.indexIds(t, classId, indexes)));
			definition.setUserName(Engine.administrator());
			definition.setDescription("");
			WfDocument document = new DocumentService().addDocument(definition);
			return document.getFile().getId();
		}

		private static String fillText(String text, String marker, Map<String, Object> variables, boolean xml)
		{
			for (Map.Entry<String, Object> variable : variables.entrySet())
			{
				String value = variable.getValue() == null ? "" : String.valueOf(variable.getValue());
				if (xml)
				{
					value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				}
				text = text.replace(marker + variable.getKey() + marker, value);
			}
			return text;
		}

		private static byte[] fill(byte[] template, boolean docx, String marker, Map<String, Object> variables)
				throws Exception
		{
			if (!docx)
			{
				return fillText(new String(template, StandardCharsets.UTF_8), marker, variables, false)
						.getBytes(StandardCharsets.UTF_8);
			}
			ByteArrayOutputStream filled = new ByteArrayOutputStream();
			ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(template));
			ZipOutputStream out = new ZipOutputStream(filled);
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
			{
				byte[] data = read(in);
				if (entry.getName().endsWith(".xml"))
				{
					data = fillText(new String(data, StandardCharsets.UTF_8), marker, variables, true)
							.getBytes(StandardCharsets.UTF_8);
				}
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(data);
				out.closeEntry();
			}
			out.close();
			return filled.toByteArray();
		}

		private static byte[] read(InputStream in) throws Exception
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
