/*
 * Plain data holders for a quiz, its questions and each question's answers, with public fields and
 * no behavior.
 */
package com.valvobex.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a quiz in Valvobex
 *
 */
public class ValvobexQuiz {
	
	public static class ValvobexQuestion {
		public static class ValvobexAnswer {
			public int id;			
			public String answer;
			public boolean correct;
			public int hits;
		}
		
		public int id;
		public String question;
		public int score;
		public int level;
		
		public int timeLimit;
		public int timeBonus;
		
		public List<ValvobexAnswer> answers = new ArrayList<ValvobexAnswer>();
	}
	
	public int id;
	public String name;
	public String description;
	public int coins;
	public int level;
	public boolean isLocked;
	
	/**
	 * Unlike answers, these two lists start null until something assigns them.
	 */
	public List<ValvobexQuestion> questions;
	public List<ValvobexQuestion> reserves;
}
