/*
 * Waits a configured number of minutes and then reads, for the activity's order id, how much of
 * each item was ordered and how much was delivered. The rows are joined into semicolon-separated
 * t3_* context columns. An overall status is derived from them and written back to both the
 * activity context and the process context.
 */
package com.talrarex.util.extension.P0047.zamowienia;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class P0047GetOrderValue {

  public static Logger log = Logger.getLogger(P0047GetOrderValue.class);

  /**
   * Tool-agent entry point; the thread blocks for the whole configured delay before any order data
   * is read.
   */
  public static void execute(AppParameter transaction, AppParameter s_activityid,
          AppParameter s_processid) throws ClassNotFoundException {

    log.debug("wprowadzam opoznienie w pobraniu danych o zamowieniu");

    ProcessDataService pd = SpringContext.getBean(ProcessDataService.class);
    // The process data value opoznienie is a whole number of minutes as text; Integer.valueOf
    // throws on a non-numeric value, which ends the step before the wait.
    String liczbaMinut = pd.getProcessData("P0047", "Zamowienia", "opoznienie");
    // Minutes are converted to milliseconds, so "5" gives 5 * 60 * 1000 = 300000.
    int milisekundy = Integer.valueOf(liczbaMinut) * 60 * 1000;

    log.debug("zawieszam zadanie na " + milisekundy + " milisekundy");
    try {
      Thread.sleep(milisekundy);
    } catch (InterruptedException ex) {
      // An interrupt cuts the wait short but does not stop the step: the flag is restored and the
      // data is still read.
      Thread.currentThread().interrupt();
    }

    log.debug("wznawiam działanie zadania");

    String sProcessId = (String) s_processid.the_value;
    String sActivityId = (String) s_activityid.the_value;
    ProcessService ps = ServiceFactory.getProcessService();

    ActivityService as = ServiceFactory.getActivityService();
    Map<String, Object> activityContextMap = as.getActivityContext(sProcessId, sActivityId);
    String zamowienie = (String) activityContextMap.get("id_zamowienia");

    // The named parameter :zamowienie is bound below to the order id read from id_zamowienia.
    String sQuery = "select indeks as Indeks, nazwa as Nazwa, zamowione as IloscZamowiona, zrealizowane as IloscZrealizowana, roznica as Roznica from dbo.PobierzRozniceZamowienia(:zamowienie)";

    SQLBuilder builder = new SQLBuilder(sQuery);
    builder.addScalar("Indeks", StandardBasicTypes.STRING);
    builder.addScalar("Nazwa", StandardBasicTypes.STRING);
    // Every column, including the quantities, is read as a string, so the joins below and the
    // check for "0" work on text.
    builder.addScalar("IloscZamowiona", StandardBasicTypes.STRING);
    builder.addScalar("IloscZrealizowana", StandardBasicTypes.STRING);
    builder.addScalar("Roznica", StandardBasicTypes.STRING);

    Map<String, Object> hmWhereCondition = new HashMap<String, Object>();
    hmWhereCondition.put("zamowienie", String.valueOf(zamowienie));
    builder.setParameters(hmWhereCondition);

    SQLFinder finder = FinderFactory.getSQLFinder();

    StringBuffer sbIndeks = new StringBuffer();
    StringBuffer sbNazwa = new StringBuffer();
    StringBuffer sbIloscZamowiona = new StringBuffer();
    StringBuffer sbIloscZrealizowana = new StringBuffer();
    StringBuffer sbRoznica = new StringBuffer();

    log.debug("Query: " + sQuery);

    String statusRealizacjiZamowienia = "";

    List<Map<String, Object>> list = finder.find(builder);
    for (int i = 0; i < list.size(); i++) {

      Map<String, Object> tab = list.get(i);

      sbIndeks.append(getValue(tab.get("Indeks")));
      sbNazwa.append(getValue(tab.get("Nazwa")));
      sbIloscZamowiona.append(getValue(tab.get("IloscZamowiona")));
      sbIloscZrealizowana.append(getValue(tab.get("IloscZrealizowana")));
      sbRoznica.append(getValue(tab.get("Roznica")));

      // Only the exact text "0" counts as no difference, so any other text on even one row marks
      // the order as partly delivered.
      if (!getValue(tab.get("Roznica")).equals("0")) {
        statusRealizacjiZamowienia = "CZĘŚCIOWA REALIZACJA";
      }

      // A separator goes between rows but not after the last one, so three rows give "a;b;c" in
      // each column.
      if (i < list.size() - 1) {
        sbIndeks.append(";");
        sbNazwa.append(";");
        sbIloscZamowiona.append(";");
        sbIloscZrealizowana.append(";");
        sbRoznica.append(";");
      }
    }

    // With no rows, or with every difference equal to "0", the status becomes full delivery, and
    // the t3_* columns are empty strings when there are no rows.
    if (statusRealizacjiZamowienia.equals("")) {
      statusRealizacjiZamowienia = "PEŁNA REALIZACJA";
    }

    activityContextMap.put("t3_indeks", sbIndeks.toString());
    activityContextMap.put("t3_nazwa", sbNazwa.toString());
    activityContextMap.put("t3_ilosc_zamowiona", sbIloscZamowiona.toString());
    activityContextMap.put("t3_ilosc_zrealizowana", sbIloscZrealizowana.toString());
    activityContextMap.put("t3_roznica", sbRoznica.toString());
    activityContextMap.put("status_realizacji_zamowienia", statusRealizacjiZamowienia);

    // The same map is saved to the activity and then to the process, so both contexts hold the new
    // columns.
    as.setActivityContext(sProcessId, sActivityId, activityContextMap);
    ps.setProcessContext(sProcessId, activityContextMap);

  }

  /**
   * Turns a null column value into an empty string, so the appends and the "0" comparison never
   * receive null.
   */
  private static String getValue(Object sParam) {
    if (sParam == null) {
      sParam = "";
    }

    return sParam.toString();
  }

}
