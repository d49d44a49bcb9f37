package com.valvobex.controller;

/**
 * Hook that ValvobexSuggestionsController calls on each registered observer after rebuilding its
 * users list.
 */
public interface ValvobexSuggestionsControllerObserver {
	public void gotSuggestions();
}
