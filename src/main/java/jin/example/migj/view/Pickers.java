/*
 * Holds one picker entry: a text to show, an id string and a position. All three are set once
 * through the constructor and then only read. Being Serializable, it can be put into a Bundle or
 * Intent.
 */
package jin.example.migj.view;

import java.io.Serializable;

public class Pickers implements Serializable {
	private static final long serialVersionUID = 1L;
	private String showConetnt;
	private String showId;
	private int posion;

	public String getShowConetnt() {
		return showConetnt;
	}

	

	public String getShowId() {
		return showId;
	}

	

	public int getposion() {
		return posion;
	}

	public Pickers(String showContent, String showId, int posion) {
		
		this.showConetnt = showContent;
		this.showId = showId;
		this.posion = posion;
	}

	/**
	 * Leaves every field at its default: null strings and position 0.
	 */
	public Pickers() {
	}


}
