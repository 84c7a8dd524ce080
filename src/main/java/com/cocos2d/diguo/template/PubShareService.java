/*
 * Holds the one game handler for the whole process; it is null until setGameHandler runs, and
 * DDJni and the tests fetch it from here. It is separate from the spread module's class of the
 * same name.
 */
package com.cocos2d.diguo.template;

public class PubShareService {

	private static final PubShareService INSTANCE = new PubShareService();

	private GameHandlerInterface gameHandler;

	public static PubShareService getInstance() {
		return INSTANCE;
	}

	public GameHandlerInterface getGameHandler() {
		return gameHandler;
	}

	public void setGameHandler(GameHandlerInterface gameHandler) {
		this.gameHandler = gameHandler;
	}
}
