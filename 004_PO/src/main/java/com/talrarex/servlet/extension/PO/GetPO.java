/*
 * Serves one page of rows from a configured database table as JSON of the form {"results": [...],
 * "total": n}, for a grid that pages, sorts and filters. doPost reads paging, sorting, filter,
 * process-variable and chosen-object parameters, then loads a Configuration by the request's path
 * from ConfigurationHolder. From that configuration it builds a native SQL select with named
 * placeholders that bindParameter numbers. It runs the query through a Hibernate session and
 * copies the requested slice of rows into JSON, adding a per-row po_amount and JEP-evaluated
 * expression columns. The helpers escape values, check identifiers and build text-match conditions
 * for the filter step.
 */
package com.talrarex.servlet.extension.PO;

import com.talrarex.PO.util.Configuration;
import com.talrarex.PO.util.ConfigurationHolder;
import com.talrarex.PO.util.POHibernateUtil;
import com.talrarex.PO.util.exception.ConfigFileException;
import com.talrarex.PO.util.exception.SearchException;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.cheffo.jeplite.JEP;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.AbstractStandardBasicType;
import org.hibernate.type.StandardBasicTypes;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet with no per-request fields: all request state lives in locals of doPost, and only the
 * logger and the identifier pattern are shared between threads.
 */
public class GetPO extends HttpServlet {

	/**
	 * Logger
	 */
	public static Logger log = Logger.getLogger(GetPO.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Allowed form of column names coming from the request
	 */
	private static final Pattern SQL_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_.$#]*");

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET is handled exactly like POST, so the parameters may come from the query string or
		// from a form body.
		this.doPost(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		log.trace("************************* GetPO Servlet ****************************");

		// Out for servlet
		PrintWriter pOut = null;

		// Response to the browser:
		JSONArray jaOveralldata = null;
		JSONObject joFinal = null;

		// Translates JSON string to map data
		GsonCustomUtils gsonConvert = null;
		// List of choosen objects if any (from nonzero component)
		List<Map<String, String>> lChooseObjects = null;
		// Values for objects from nonzero component
		HashMap<String, String> hsmObjectValues = null;
		// Configuration file
		Configuration configuration = null;
		// Values from variables
		Map<String, String> hmProcessVariables = null;
		// Location data
		Map<String, String> hsmLocations = null;
		// List of where conditions
		List<Map<String, String>> lSearchParameters = null;
		// List of column mappings for results
		List<String> lOutColumns = null;
		// List of columns data
		List<Map<String, String>> lColumns = null;
		// List of columns with expression value
		Map<String, String> hmExpressionColumns = null;
		// number of results for all pages
		int iAllResultsSize = 0;
		// boolean, is nonzero part is OK
		boolean bNonzeroOK = true;

		// A SearchException is only logged, and the reply keeps status 200 with empty results. Any
		// other exception is logged as an error and sets status 500. In every case the outer
		// finally still writes the JSON body.
		try {

			gsonConvert = new GsonCustomUtils();
			jaOveralldata = new JSONArray();

			// Request parameters
			String sVarsIds = request.getParameter("varIds");
			String sVarsValues = request.getParameter("varValues");
			String sPageStart = request.getParameter("start");
			// A missing or non-numeric start or limit throws NumberFormatException here, which
			// ends in the generic catch: status 500 with results [] and total 0.
			int iPageStart = Integer.parseInt(sPageStart);
			String sPageLength = request.getParameter("limit");
			int iPageLength = Integer.parseInt(sPageLength);
			String sFilterIds = request.getParameter("filterIds");
			String sFilterTypes = request.getParameter("filterTypes");
			String sFilterFromValue = request.getParameter("filterFroms");
			String sFilterToValue = request.getParameter("filterTos");
			String sObjectIds = request.getParameter("choosen");
			String sNonzeroPart = request.getParameter("nonzero");
			// parseBoolean gives true only for "true" in any letter case, so a missing parameter
			// means filter mode, not nonzero mode.
			boolean bNonzeroPart = Boolean.parseBoolean(sNonzeroPart);
			String sSortField = request.getParameter("sortBy");
			String sSortDirection = request.getParameter("sortDir");
			String configPath = request.getParameter("confFilePath");

			// Get values for filter
			String[] asFilterColumnsIds = null;
			String[] asFilterColumnsTypes = null;
			String[] asFilterValuesFrom = null;
			String[] asFilterValuesTo = null;
			// Grid filters are read only outside nonzero mode and only when all four parameters
			// are present; otherwise the filter arrays stay null and no filter is applied.
			if (!bNonzeroPart && sFilterIds != null && sFilterTypes != null
					&& sFilterFromValue != null && sFilterToValue != null) {
				asFilterColumnsIds = sFilterIds.split(";");
				asFilterColumnsTypes = sFilterTypes
						.split(";");
				// The limit -1 keeps trailing empty entries, so froms "5;" gives ["5", ""] and
				// still lines up with ids "a;b". Ids and types are split without it, which drops
				// trailing empties and can make the lengths differ; the length check later then
				// skips every filter.
				asFilterValuesFrom = sFilterFromValue.split(
						";", -1);
				asFilterValuesTo = sFilterToValue.split(";",
						-1);
			}

			// Values from variables
			hmProcessVariables = new HashMap<String, String>();

			// Variable ids and values are paired by position. A duplicate id keeps its last value,
			// and an empty value is stored as "".
			if (StringUtils.isNotBlank(sVarsIds) && sVarsValues != null) {
				String asVarsIds[] = sVarsIds.split(";", -1);
				String asVarsValues[] = sVarsValues.split(
						";", -1);

				// A count mismatch becomes a SearchException, so the grid receives an empty result
				// with status 200 rather than an error.
				if (asVarsIds.length != asVarsValues.length) {
					throw new SearchException(
							"Niepoprawnie określono dane z procesu.");
				}

				for (int i = 0; i < asVarsIds.length; i++) {
					hmProcessVariables.put(asVarsIds[i], asVarsValues[i]);
				}
			}

			ConfigurationHolder configurationHolder = ConfigurationHolder
					.getInstance();

			configuration = configurationHolder.get(configPath);

			if (configuration == null) {
				throw new ConfigFileException(
						"Brak pliku konfiguracyjnego modułu PO.");
			}

			hsmLocations = configuration.getLocation();
			lSearchParameters = configuration.getSearchCriteria();
			lOutColumns = configuration.getForResults();

			if (StringUtils.isNotBlank(sObjectIds)) {

				// Each chosen object maps its primary-key field to its po_amount. A duplicate key
				// keeps the last amount. The map drives both the nonzero-mode key restriction and
				// the po_amount column of the output.
				lChooseObjects = gsonConvert.getMapDataForExtJsonStore(sObjectIds);
				String primaryKey = hsmLocations.get("primaryKey");

				hsmObjectValues = new HashMap<String, String>();
				for (Map<String, String> chooseObject : lChooseObjects) {

					String objectId = chooseObject.get(primaryKey);
					String amountValue = chooseObject.get("po_amount");
					hsmObjectValues.put(objectId, amountValue);
				}
			}

			// Keyed by column mapping; a later criterion for the same mapping replaces the earlier
			// one. An entry counts only if its mapping is also a configured non-expression column.
			HashMap<String,String[]> whereParameters = new HashMap<String,String[]>();
			
			// Build where conditions from the search criteria
			for (Map<String, String> hmSearchParams : lSearchParameters) {

				String[] sValues = null;

				String sActualSearchParameter = hmSearchParams
						.get("type");

				// Types are matched ignoring case, and any other type value adds nothing. A
				// criterion with no type throws NullPointerException, which ends as status 500.
				if (sActualSearchParameter
						.equalsIgnoreCase("fixed")
						|| sActualSearchParameter
								.equalsIgnoreCase("fixedcomasplit")
						|| sActualSearchParameter
								.equalsIgnoreCase("fixedsemicolonsplit")) {

					String sFixedColumnValue = hmSearchParams
							.get("value");
					String sFixedColumnMapping = hmSearchParams
							.get("mapping");

					if (sActualSearchParameter
							.equalsIgnoreCase("fixed")) {
						sValues = new String[] { sFixedColumnValue };
					} else if (sActualSearchParameter
							.equalsIgnoreCase("fixedcomasplit")) {
						// String.split drops trailing empties: "A,B," gives ["A", "B"], and ","
						// gives an empty array, which the "()" check below removes again.
						sValues = sFixedColumnValue
								.split(",");
					} else if (sActualSearchParameter
							.equalsIgnoreCase("fixedsemicolonsplit")) {
						sValues = sFixedColumnValue
								.split(";");
					}

					if (sValues != null) {
						whereParameters.put(sFixedColumnMapping, sValues);
					}

				} else if (sActualSearchParameter
						.equalsIgnoreCase("variable")
						|| sActualSearchParameter
								.equalsIgnoreCase("variablecomasplit")
						|| sActualSearchParameter
								.equalsIgnoreCase("variablesemicolonsplit")) {

					String sVariableValue = "";

					String sVariableFromForm = hmSearchParams
							.get("value");
					String sVariableColumnMapping = hmSearchParams
							.get("mapping");

					// A variable named by the configuration but absent from the request stops the
					// search with a SearchException. An empty value skips the criterion, leaving
					// that column unconstrained.
					sVariableValue = hmProcessVariables
							.get(sVariableFromForm);
					if (sVariableValue == null) {
						throw new SearchException("Nie pobrano wszystkich wymaganych zmiennych z procesu.");
					}

					if (sVariableValue.compareTo("") == 0) {

						continue;

					} else {

						if (sActualSearchParameter
								.equalsIgnoreCase("variable")) {
							sValues = new String[] { sVariableValue };
						} else if (sActualSearchParameter
								.equalsIgnoreCase("variablecomasplit")) {
							sValues = sVariableValue
									.split(",");
						} else if (sActualSearchParameter
								.equalsIgnoreCase("variablesemicolonsplit")) {
							sValues = sVariableValue
									.split(";");
						}

						if (sValues != null) {
							whereParameters.put(sVariableColumnMapping, sValues);
						}

					}

				}

			}
			String sQuery = "";
			Session session = null;
			Transaction transaction = null;

			lColumns = configuration.getColumns();
			hmExpressionColumns = configuration.getExpressionColumns();

			// Expression columns are never selected or typed as scalars; their values are computed
			// per row after the query.
			Set<String> setExpressionColumns = hmExpressionColumns.keySet();

			// The reluctant group makes each bracketed token match separately: "[a]*[b]" yields
			// "[a]" and "[b]" rather than one long match.
			Pattern pattern = Pattern.compile("\\[(.+?)\\]");
			Matcher matcher = null;
			JEP jep = new JEP();

			String select = "select ";
			String from = " from ";
			String where = " where ";
			String and = " and ";
			String or = " or ";
			String coma = ", ";

			// lScalarNames and lTypeObjects are parallel lists: index i of one pairs with index i
			// of the other. lQueryParams index i is the value bound to the placeholder :p<i>.
			List<String> lScalarNames = new ArrayList<String>();
			List<AbstractStandardBasicType> lTypeObjects = new ArrayList<AbstractStandardBasicType>();
			List<String> lQueryParams = new ArrayList<String>();
			List<Object[]> lResults = null;

			try {
				// Hibernate session:
				session = POHibernateUtil.getSession(configuration.getLocation());
				// Only an open session can be used
				if (session != null && session.isOpen()) {

					String tableName = hsmLocations.get("tableName");
					String primaryKey = hsmLocations.get("primaryKey");
					String primaryKeyType = hsmLocations.get("primaryKeyType");

					// Construction field names to select
					sQuery = select;

					// The select list follows the configured output columns, and the primary key
					// is added when absent so each row can be matched to a chosen object.
					for (String oneForResult : lOutColumns) {
						sQuery += oneForResult + coma;
					}

					if (!lOutColumns.contains(primaryKey)) {
						sQuery += primaryKey + coma;
					}
					if (sQuery.endsWith(coma)) {
						sQuery = sQuery.substring(0,
								sQuery.length() - coma.length());
					}

					sQuery += from;
					// Construction table name to select data from
					sQuery += tableName;

					// Construction select where condition
					sQuery += where;

					Map<String, String> hmOneColumn;
					// The configured columns decide the scalar order and which where-criteria
					// apply. Because scalars are declared, each result row holds only these
					// columns, in addScalar order.
					for (Iterator<Map<String, String>> columnIterator = lColumns.iterator(); columnIterator
							.hasNext();) {

						hmOneColumn = columnIterator.next();

						String sColumnMapping = hmOneColumn.get("id");
						if (setExpressionColumns.contains(sColumnMapping)) {
							continue;
						}
						String sColumnType = hmOneColumn.get("type");

						lScalarNames.add(sColumnMapping);

						// Column types map as float→DOUBLE, date→DATE, timestamp→TIMESTAMP and
						// int→LONG; any other type, including a misspelled one, reads as STRING.
						if(sColumnType.equalsIgnoreCase("float")) {
							lTypeObjects.add(StandardBasicTypes.DOUBLE);
						} else if(sColumnType.equalsIgnoreCase("date")) {
							lTypeObjects.add(StandardBasicTypes.DATE);
						} else if(sColumnType.equalsIgnoreCase("timestamp")) {
							lTypeObjects.add(StandardBasicTypes.TIMESTAMP);
						} else if(sColumnType.equalsIgnoreCase("int")) {
							lTypeObjects.add(StandardBasicTypes.LONG);
						} else {
							lTypeObjects.add(StandardBasicTypes.STRING);
						}

						if(whereParameters.containsKey(sColumnMapping)) {

							String[] asTmpValues = whereParameters.get(sColumnMapping);

							// One value gives "col = :pN and ". Several values give an OR group:
							// ["A", "B"] with no earlier parameters becomes "(col = :p0 or col =
							// :p1) and ".
							if(asTmpValues.length == 1) {

								sQuery += sColumnMapping + " = " + bindParameter(lQueryParams, asTmpValues[0]) + and;

							} else {
								sQuery += "(";
								for(String sTmpValue : asTmpValues) {

									sQuery += sColumnMapping + " = " + bindParameter(lQueryParams, sTmpValue) + or;

								}
								if(sQuery.endsWith(or)) {
									sQuery = sQuery.substring(0, sQuery.length()-or.length());
								}
								sQuery += ")";

								// An empty value array leaves "()" here; it is cut off and no "
								// and " is added, so the criterion has no effect.
								if(sQuery.endsWith("()")) {
									sQuery = sQuery.substring(0, sQuery.length()-2);
								} else {
									sQuery += and;
								}

							}

						}

					}

					
					// When the primary key is not a configured column, it becomes the last scalar,
					// typed by primaryKeyType, so each row's key can be read for the po_amount
					// lookup.
					if(!lScalarNames.contains(primaryKey)) {
						lScalarNames.add(primaryKey);
						if(primaryKeyType.equalsIgnoreCase("float")) {
							lTypeObjects.add(StandardBasicTypes.DOUBLE);
						} else if(primaryKeyType.equalsIgnoreCase("date")) {
							lTypeObjects.add(StandardBasicTypes.DATE);
						} else if(primaryKeyType.equalsIgnoreCase("timestamp")) {
							lTypeObjects.add(StandardBasicTypes.TIMESTAMP);
						} else if(primaryKeyType.equalsIgnoreCase("int")) {
							lTypeObjects.add(StandardBasicTypes.LONG);
						} else {
							lTypeObjects.add(StandardBasicTypes.STRING);
						}
					}

					// bNonzeroOK starts true and is cleared only below, when nonzero mode has no
					// chosen objects; the query still runs but no rows are emitted and total stays
					// 0.
					if(bNonzeroOK) {

						if (bNonzeroPart) {

							if (hsmObjectValues != null && hsmObjectValues.size() > 0) {

								sQuery += "(";
								// HashMap order is unspecified, but placeholders and bound values
								// come from the same list, so their numbering still matches.
								for (String key : hsmObjectValues.keySet()) {

									sQuery += primaryKey
											+ " = " + bindParameter(lQueryParams, key)
											+ or;

								}
								if (sQuery.endsWith(or)) {
									sQuery = sQuery.substring(0, sQuery.length() - or.length());
								}
								sQuery += ")";

								if(sQuery.endsWith("()")) {
									sQuery = sQuery.substring(0, sQuery.length()-2);
								} else {
									sQuery += and;
								}
							} else {
								bNonzeroOK = false;
							}

						} else {

							// Filters apply only when all four arrays have the same length;
							// otherwise every filter is ignored, not just the bad one.
							if (asFilterColumnsIds != null
									&& asFilterColumnsTypes != null
									&& asFilterValuesFrom != null
									&& asFilterValuesTo != null
									&& asFilterColumnsIds.length == asFilterColumnsTypes.length
									&& asFilterColumnsIds.length == asFilterValuesFrom.length
									&& asFilterColumnsIds.length == asFilterValuesTo.length) {

								for (int i = 0; i < asFilterColumnsIds.length; i++) {

									// Column names come from the request, skip anything that is not a plain name
									if (!isSqlIdentifier(asFilterColumnsIds[i])) {
										continue;
									}

									String sValueFrom = asFilterValuesFrom[i];
									String sValueTo = asFilterValuesTo[i];

									// With a from value, string columns get a wildcard text match
									// and others get ">= from", or a range when a to value is set.
									// With only a to value, strings get "!= to" and others get "<=
									// to".
									if (StringUtils.isNotBlank(sValueFrom)) {

										String sFieldName = asFilterColumnsIds[i];
										String sFieldType = asFilterColumnsTypes[i];

										if (sFieldType.equalsIgnoreCase("string")) {
											// Quotes are doubled and the value is wrapped in *, so
											// creatWhereStatement builds a case-insensitive LIKE.
											// "O'Neil" becomes "*O'' Neil*" without the space,
											// then '%O''Neil%'. A ';' inside the value splits it
											// into OR'd alternatives: "*a;b*" gives '%a' OR 'b%'.
											sValueFrom = escapeSql(sValueFrom).replaceAll(
													"\\\\", "\\\\\\\\");
											sValueFrom = "*"
													+ sValueFrom
													+ "*";
											sQuery = creatWhereStatement(
													sQuery, sFieldName,
													sValueFrom, true)
													+ and;
										} else {
											if (sFieldType
													.equalsIgnoreCase("float")) {
												// A decimal comma becomes a dot, and a trailing dot
												// gets a zero: "12," becomes "12." and then "12.0".
												sValueFrom = sValueFrom
														.replaceAll(",", ".");
												if (sValueFrom.endsWith(".")) {
													sValueFrom += "0";
												}
											}

											if (StringUtils.isBlank(sValueTo)) {

												sQuery += sFieldName + " >= "
														+ bindParameter(lQueryParams, sValueFrom) + and;
											} else {
												if (sFieldType
														.equalsIgnoreCase("float")) {
													sValueTo = sValueTo.replaceAll(
															",", ".");
													if (sValueTo.endsWith(".")) {
														sValueTo = sValueTo + "0";
													}
												}
												sQuery += sFieldName + " >= "
														+ bindParameter(lQueryParams, sValueFrom) + " and "
														+ sFieldName + " <= "
														+ bindParameter(lQueryParams, sValueTo) + and;

											}
										}

									} else if (StringUtils.isNotBlank(sValueTo)) {

										String sFieldName = asFilterColumnsIds[i];
										String sFieldType = asFilterColumnsTypes[i];

										if (sFieldType
												.equalsIgnoreCase("string")) {
											sQuery += sFieldName + " != "
													+ bindParameter(lQueryParams, sValueTo) + and;
										} else {
											if (sFieldType
													.equalsIgnoreCase("float")) {
												sValueTo = sValueTo.replaceAll(
														",", ".");
												if (sValueTo.endsWith(".")) {
													sValueTo = sValueTo + "0";
												}
											}
											sQuery += sFieldName + " <= "
													+ bindParameter(lQueryParams, sValueTo) + and;

										}

									}

								}

							}

						}

					}
					
					// Each condition ends with " and ", so the last one is trimmed. With no
					// conditions at all, " where " is trimmed too: "select a, id from t where "
					// becomes "select a, id from t".
					if (sQuery.endsWith(and)) {
						sQuery = sQuery.substring(0, sQuery.length() - and.length());
					}

					if (sQuery.endsWith(where)) {
						sQuery = sQuery.substring(0, sQuery.length() - where.length());
					}

					String sOrderBy = "";
					// The sort field must match the identifier pattern or no ORDER BY is added.
					// Any direction other than ASC or DESC, in any case, becomes ASC.
					if (StringUtils.isNotBlank(sSortField) && isSqlIdentifier(sSortField)) {
						if (StringUtils.isBlank(sSortDirection)
								|| !(sSortDirection.equalsIgnoreCase("ASC") || sSortDirection.equalsIgnoreCase("DESC"))) {
							sSortDirection = "ASC";
						}

						sOrderBy = " ORDER BY " + sSortField + " "
								+ sSortDirection;
					}

					// Sorting
					sQuery += sOrderBy;

					log.info("Zapytanie: " + sQuery);
					// The transaction starts only once the SQL is complete and is committed after
					// the page has been copied into JSON.
					transaction = session.beginTransaction();

					SQLQuery sqlQuery = session.createSQLQuery(sQuery);

					// The names p0, p1, ... repeat bindParameter's numbering, so the values reach
					// their placeholders in the order the SQL was built.
					for (int i = 0; i < lQueryParams.size(); i++) {
						sqlQuery.setParameter("p" + i, lQueryParams.get(i));
					}

					for (int i = 0; i < lScalarNames.size(); i++) {

						sqlQuery.addScalar(lScalarNames.get(i), lTypeObjects.get(i));

					}

					// Every matching row is loaded and paging happens in memory, which is why
					// total can report the full count.
					lResults = sqlQuery.list();

					if (lResults != null && bNonzeroOK) {

						iAllResultsSize = lResults.size();

						// A limit of 0 means every row from start onward.
						if (iPageLength == 0) {

							iPageLength = iAllResultsSize;
							
						}
						
						// Both bounds cap the loop: start 20, limit 10 and 25 rows give indexes 20
						// to 24. A negative start makes lResults.get throw, which ends as status
						// 500.
						for (int i=iPageStart; i<iPageStart+iPageLength && i<iAllResultsSize; i++) {

							Object[] oOneRecord = lResults.get(i);
							// Iterate result:
							Map<String, String> oHelpResult = new HashMap<String, String>();

							JSONObject joOneResult = new JSONObject();

							for (int ii = 0; ii < lScalarNames.size(); ii++) {

								// Values are read by position against lScalarNames; SQL NULL
								// becomes "".
								Object oValue = oOneRecord[ii];
								String sValue = "";
								String sKey = lScalarNames.get(ii);

								if (oValue != null) {
									sValue = oValue.toString();
								}

								oHelpResult.put(sKey, sValue);

								joOneResult.put(sKey, sValue);
								
							}
							
							// po_amount defaults to "0" and takes the chosen object's amount when
							// the row's key, as text, equals a chosen key.
							String sAmountValue = "0";

							if (hsmObjectValues != null
									&& hsmObjectValues.size() > 0) {

								String sObjectId = oHelpResult.get(primaryKey);

								if (hsmObjectValues.containsKey(sObjectId)) {

									sAmountValue = hsmObjectValues.get(sObjectId);

								}

							}

							joOneResult.put("po_amount", sAmountValue);

							// In each expression, every [name] is replaced by the row's non-blank
							// value for that column, otherwise by the bracket's own text when it
							// parses as a number, otherwise by 0. With price "2.5" and qty blank,
							// "[price]*[qty]" becomes "2.5*0". Other expression columns are not
							// row values here.
							Iterator<String> expressionColumnIterator = setExpressionColumns
									.iterator();
							while (expressionColumnIterator.hasNext()) {

								String sColumnMapping = expressionColumnIterator
										.next();

								String sExpressionValue = hmExpressionColumns
										.get(sColumnMapping);

								matcher = pattern.matcher(sExpressionValue);

								// Replace [name] with the column value or the number in brackets
								while (matcher.find()) {

									String sTmpValue = matcher.group();
									String sTmpValueBetween = sTmpValue
											.substring(1,
													sTmpValue.length() - 1);
									String sTmpValueFromDB = oHelpResult
											.get(sTmpValueBetween);

									if (StringUtils.isNotBlank(sTmpValueFromDB)) {

										sExpressionValue = sExpressionValue
												.replace(sTmpValue,
														sTmpValueFromDB);

									} else {

										try {
											Float.parseFloat(sTmpValueBetween);
										} catch (NumberFormatException e) {
											log.warn("W expressionColumn, wartosc w nawiasie "
													+ sTmpValue
													+ " nie jest ani liczba, ani nazwa kolumny. Ustawiana wartosc 0");
											sTmpValueBetween = "0";
										}
										sExpressionValue = sExpressionValue
												.replace(sTmpValue,
														sTmpValueBetween);

									}

								}

								double dEvaluatedValue = 0.0;

								// One JEP instance is reused and re-parsed for each expression. If
								// evaluation throws, the column keeps 0.0, so a bad expression
								// shows "0.0" rather than failing the request.
								jep.parseExpression(sExpressionValue);
								try {
									dEvaluatedValue = jep.getValue();
								} catch (Exception e) {

								}

								joOneResult.put(sColumnMapping,
										String.valueOf(dEvaluatedValue));

							}

							jaOveralldata.put(joOneResult);
						}

					}

					transaction.commit();
				} else {
					// A null or closed session becomes a HibernateException and ends as status
					// 500.
					throw new HibernateException("Sesja jest null lub zamknieta!");
				}

			} catch (Exception e) {
				// The rollback runs only once a transaction has begun; the original exception is
				// then rethrown to the outer handler.
				try {
					// If there is a transaction, roll it back
					if (transaction != null && session.isOpen()) {
						transaction.rollback();
					}
				} catch (HibernateException h) {
					throw h;
				}
				throw e;
			} finally {
				// The session is closed whether the query succeeded or failed.
				try {
					// Final close session:
					if (session != null && session.isOpen())
						session.close();
				} catch (HibernateException h) {
					throw h;
				}
			}

		} catch (SearchException se) {

			// Warning only: the status stays 200 and the finally block still writes whatever rows
			// were collected.
			log.warn(se.getMessage());

		} catch (Exception e) {

			log.error(e.getMessage(), e);
			// the grid's store learns of the failure from the status; the body stays empty
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

		} finally {

			try {

				// Built even after a failure: results holds any rows added before it, and total is
				// the full row count once the query has returned.
				joFinal = new JSONObject();
				joFinal.put("results", jaOveralldata);
				joFinal.put("total", iAllResultsSize);

				response.setContentType("application/json;charset=UTF-8");

				pOut = response.getWriter();
				pOut.print(joFinal);

			} catch (Exception ie) {

				log.error(ie.getMessage(), ie);

			}

			if (pOut != null) {
				pOut.close();
			}

		}

	}

	/**
	 * Doubles single quotes so the value stays inside an SQL string literal.
	 */
	private static String escapeSql(String value)
	{
		// Doubling keeps a quote inside a literal: "O'Neil" becomes "O''Neil". Null passes
		// through.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Checks that a name from the request is a plain column name.
	 */
	private static boolean isSqlIdentifier(String name)
	{
		// A name must start with a letter or underscore and continue with letters, digits, _ . $
		// or #. "t.col" passes, while "col desc" and "a-b" fail, as does null.
		return name != null && SQL_IDENTIFIER.matcher(name).matches();
	}

	/**
	 * Registers a value for the query and returns its named placeholder.
	 */
	private static String bindParameter(List<String> params, String value)
	{
		// The placeholder index equals the value's position in the list: the first call returns
		// ":p0", the next ":p1".
		params.add(value);
		return ":p" + (params.size() - 1);
	}

	/**
	 * Appends one text condition to sQuerry and returns it; a null or empty value leaves it
	 * unchanged. Values go in as quoted literals. A ';' makes an OR group, * or % switches to LIKE
	 * with * turned into %, and anything else is an equality test. bUpperCase wraps field and
	 * literal in the database's case-insensitive form, except for a blank field or
	 * processdefinitions.processdefinitionid, which stay plain.
	 */
	private static String creatWhereStatement(String sQuerry, String sFieldName, String sValue, boolean bUpperCase)
	{


		if(sValue == null)
		{
			sValue = "";
		}

		if(sValue.compareToIgnoreCase("") != 0){


			if(sValue.contains(";"))
			{

				// Trailing empty pieces are dropped: "a;" gives just ["a"].
				String[] asValues = sValue.split(";");

				StringBuilder sbOrQuery = new StringBuilder();
				for(int i=0; i<asValues.length; i++)
				{
					boolean bLikeQuery = false;
					if(asValues[i].indexOf("*") != -1 || asValues[i].indexOf("%") != -1)
					{
						// Backslashes are doubled only for LIKE alternatives, not for plain
						// equality ones.
						if(asValues[i].matches(".*\\\\.*"))
						{
							asValues[i] = asValues[i].replaceAll("\\\\", "\\\\\\\\");
						}

						bLikeQuery = true;

						asValues[i] = asValues[i].replace('*', '%');


					}

					if(sbOrQuery.length()>0)
					{
						sbOrQuery.append(" OR ");
					}

					if(StringUtils.isNotBlank(sFieldName) && sFieldName.compareToIgnoreCase("processdefinitions.processdefinitionid") != 0)
					{
						sbOrQuery.append(" ( ");

						if(bUpperCase)
						{
							sbOrQuery.append(NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName));
						}
						else
						{
							sbOrQuery.append(sFieldName);
						}

						if(bLikeQuery)
						{
							sbOrQuery.append(" LIKE ");
						}
						else
						{
							sbOrQuery.append(" = ");
						}

						if(bUpperCase)
						{
							sbOrQuery.append(NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart("'"+asValues[i]+"'"));
						}
						else
						{
							sbOrQuery.append("'" + asValues[i] + "'");
						}



						sbOrQuery.append(" ) ");
					}
					else
					{
						sbOrQuery.append(" ( ");
						sbOrQuery.append(sFieldName);

						if(bLikeQuery)
						{
							sbOrQuery.append(" LIKE ");
						}
						else
						{
							sbOrQuery.append(" = ");
						}

						sbOrQuery.append("'" + asValues[i] + "'");

						sbOrQuery.append(" ) ");
					}


				}

				// The alternatives are joined with OR inside one outer pair of parentheses, so a
				// following " and " binds to the whole group.
				sQuerry += "( " + sbOrQuery.toString() + " ) ";

			}
			else if(sValue.indexOf("*") != -1 || sValue.indexOf("%") != -1){

				if(sValue.matches(".*\\\\.*"))
				{
					sValue = sValue.replaceAll("\\\\", "\\\\\\\\");
				}

				sValue = sValue.replace('*', '%');


				if(StringUtils.isNotBlank(sFieldName) && sFieldName.compareToIgnoreCase("processdefinitions.processdefinitionid") != 0)
				{
					if(bUpperCase)
					{
						sQuerry +=  NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName) + " LIKE " +  NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart("'"+sValue+"'");
					}
					else
					{
						sQuerry += sFieldName + " LIKE " + "'"+sValue + "'";
					}
				}
				else
				{
					sQuerry += sFieldName + " LIKE " + "'"+sValue + "'";
				}

			} else {

				if(StringUtils.isNotBlank(sFieldName) && sFieldName.compareToIgnoreCase("processdefinitions.processdefinitionid") != 0)
				{
					if(bUpperCase)
					{
						sQuerry +=  NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName) + " = " +  NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart("'"+ sValue + "'");
					}
					else
					{
						sQuerry +=  sFieldName + " = " + "'"+sValue + "'";
					}
				}
				else
				{
					// For the plain-field case even a value without wildcards is compared with
					// LIKE, unlike the = used in the branch above.
					sQuerry += sFieldName + " LIKE '" + sValue + "'";
				}


			}
		}

		return sQuerry;

	}
}
