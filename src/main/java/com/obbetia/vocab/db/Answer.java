/*
 * Holds one candidate answer row: word text, property and meaning.
 */
package com.obbetia.vocab.db;

class Answer {

	String w_text;
	String property;
	String meaning;
}
