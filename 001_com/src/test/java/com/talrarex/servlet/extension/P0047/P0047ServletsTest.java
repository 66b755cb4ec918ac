/*
 * Drives two servlets of the running host over HTTP and checks their answers against the seeded
 * rates and mass indexes. One host is started once from the seed script and is shared by every
 * test. The rate servlet answers XML items named after the entries of dest. The index servlet
 * answers JSON with success, records and, on failure, a message.
 */
package com.talrarex.servlet.extension.P0047;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import host.HostCalls;

/**
 * The two servlets of part 001_com through the running host, on the example's rates and indexes.
 */
public class P0047ServletsTest {

	private static HostCalls host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = HostCalls.example("p0047servlets", "p0047.sql");
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	/**
	 * Posts the net amount 100,10 and the gross amount 1 234,50, written with a decimal comma and
	 * a space between thousands, and asks for the rate, net and gross back as kurs, netto and
	 * brutto.
	 */
	private static String rate(String currency, String date) throws Exception {
		return host.postText("/servlet/P0047UstawKursWaluty", "param", currency, "param1", date, "param3", "100,10",
				"param4", "1 234,50", "dest", "kurs;netto;brutto");
	}

	/**
	 * Matches the whole item element, so a right name with a wrong value fails, and the XML is the
	 * failure message.
	 */
	private static void assertItem(String xml, String name, String value) {
		assertTrue(xml, xml.contains("<item><name>" + name + "</name><value>" + value + "</value></item>"));
	}

	@Test
	public void amountsRecalculatedAtTheRateOfTheDay() throws Exception {
		String xml = rate("EUR", "2026-12-01");
		// Worked: 100.10 × 4.2345 = 423.87345, rounded to 423.87, and 1234.50 × 4.2345 =
		// 5227.49025, rounded to 5227.49.
		assertItem(xml, "kurs", "4.2345");
		assertItem(xml, "netto", "423.87");
		assertItem(xml, "brutto", "5227.49");
		// a gross amount without a net one is converted too
		xml = host.postText("/servlet/P0047UstawKursWaluty", "param", "EUR", "param1", "2026-12-01", "param3", "", "param4", "1 234,50",
				"dest", "kurs;netto;brutto");
		assertItem(xml, "brutto", "5227.49");
	}

	@Test
	public void plnAndAMissingRateAnswerOne() throws Exception {
		String xml = rate("PLN", "2026-12-01");
		// PLN needs no conversion: the rate is 1.0000 and both amounts come back as entered, with
		// a dot and two decimals.
		assertItem(xml, "kurs", "1.0000");
		assertItem(xml, "netto", "100.10");
		assertItem(xml, "brutto", "1234.50");
		// A day with no EUR rate gives rate 1.0000 rather than an error.
		assertItem(rate("EUR", "2026-12-03"), "kurs", "1.0000");
	}

	@Test
	public void structureOfAMassIndex() throws Exception {
		JSONObject answer = host.post("/servlet/P0047PobierzOpisIndeksuMasy", "indeks", "M-100");
		assertTrue(answer.getBoolean("success"));
		JSONArray records = answer.getJSONArray("records");
		assertEquals(2, records.length());
		JSONObject first = records.getJSONObject(0);
		assertEquals("M-100", first.getString("indeks"));
		// The order of the two records is not fixed, so the first is only matched against both
		// packagings.
		assertTrue(first.getString("opakowanie").matches("Worek 25 kg|Paleta 1000 kg"));
		answer = host.post("/servlet/P0047PobierzOpisIndeksuMasy", "indeks", "M-999");
		assertTrue(answer.getBoolean("success"));
		// An unknown index is still a success, with an empty list.
		assertEquals(0, answer.getJSONArray("records").length());
		// a read that fails is no success
		HostCalls.update("DROP TABLE pm_eris_v_ZmianaINCI_Struktura_M3");
		answer = host.post("/servlet/P0047PobierzOpisIndeksuMasy", "indeks", "M-100");
		assertFalse(answer.getBoolean("success"));
		assertEquals("Blad odczytu zestawow danych.", answer.getString("message"));
	}
}
