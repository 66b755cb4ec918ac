package com.valdador.client.automatictask.paralleltask;

import java.util.Map;

/**
 * Wykonawca zadania rownoleglego: uzytkownik, jego zmienne (wyniki) i zmienne
 * informacyjne oraz znacznik, czy jego wyniki zostaly juz polaczone.
 */
public class Executor {

	private String userId;

	private Map<String, Object> variables;

	private Map<String, Object> variablesInf;

	private boolean merged;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public Map<String, Object> getVariablesInf() {
		return variablesInf;
	}

	public void setVariablesInf(Map<String, Object> variablesInf) {
		this.variablesInf = variablesInf;
	}

	public boolean isMerged() {
		return merged;
	}

	public void setMerged(boolean merged) {
		this.merged = merged;
	}
}
