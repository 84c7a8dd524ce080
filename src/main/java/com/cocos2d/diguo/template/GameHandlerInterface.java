/*
 * Whatever implements these methods is also what DDJni casts to Context, so an implementation must
 * be a Context too; the tests reach it the same way.
 */
package com.cocos2d.diguo.template;

/** What the native game calls, through PubShareService.getInstance().getGameHandler(). */
public interface GameHandlerInterface {

	boolean showGameInterstitialAd();

	void saveAssetsFileToSD(String assetPath);

	void startGAIScreenForApp(String path);

	void loadHandlerPostMethod(Runnable r);

	void setIsPlayingMiniGame(boolean flag);

	void setADLayoutUp(boolean isUp);

	float showAD(boolean show, boolean top, int tracker);

	float showADNew(boolean show, boolean top, int tracker);
}
