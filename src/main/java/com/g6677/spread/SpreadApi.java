/*
 * Runs a singleton client that reports app starts to a promotion server and picks one promoted app
 * to show. startSpread must be called first to store the Context, and then startRequest sends a
 * "start" request. NetService calls back into didReceiveResponse or didFailToReceiveResponse, and
 * the code tells the three requests apart by comparing the service instance. A successful start
 * reply triggers the one-off download-success and shown-ads reports, stores any update info, draws
 * a weighted random promoted app and notifies observers with "Display". The reply flags and the
 * picked alert live in this single instance and persist across calls.
 */
package com.g6677.spread;

import android.content.Context;
import android.util.Log;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.data.UpdateDO;
import com.g6677.spread.observer.NormalAlertObserver;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.service.PubShareService;
import com.g6677.spread.util.SpreadUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadApi implements NetServiceDelegate {
	
	/**
	 * normal和update通用接口
	 */
	private NetService commonService;

	/**
	 * 本地已展示应用推广信息的接口
	 */
	private NetService localInfoService;

	/**
	 * 下载成功提交的接口
	 */
	private NetService dlSuccessService;
	
	/**
	 * Chosen by the weighted draw in generateNormaAppAlert; it stays null when no eligible app
	 * remains or the weights sum to zero.
	 */
	private NormalAlertDO normalAlertDO;
	
	private UpdateDO updateDO;
	
	private NormalAlertObserver normalAlertObserver;

	public NormalAlertDO getNormalAlertDO() {
		return normalAlertDO;
	}

	/**
	 * Set by prepareToShowAlerts once a successful start reply has been fully parsed; nothing here
	 * resets it.
	 */
	private boolean preparedToShowAlert;
	
	/**
	 * Set after the download-success report succeeds, so a later start reply in the same process
	 * does not send that report again.
	 */
	private boolean didReceiveDlResponse;
	
	private boolean didReceiveLocalInfoResponse;
	
	/**
	 * Stored by startSpread and read by every request and SpreadUtil call, so startSpread must run
	 * before startRequest or showNormalAlert.
	 */
	private Context globalCtx;

	public boolean isPreparedToShowAlert() {
		return preparedToShowAlert;
	}

	public UpdateDO getUpdateDO() {
		return updateDO;
	}

	public void setUpdateDO(UpdateDO updateDO) {
		this.updateDO = updateDO;
	}

	private static SpreadApi INSTANCE = null;
	
	private SpreadApi() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized SpreadApi getInstance() {
		
		if (INSTANCE == null) {
			INSTANCE = new SpreadApi();
		}
	
		return INSTANCE;
	}
	
	public static void startSpread(Context ctx) {
		
		SpreadApi gsManager = SpreadApi.getInstance();
		gsManager.globalCtx = ctx;
		gsManager.startRequest();
	}
	
	/**
	 * Replaces any earlier observer with a new one built from the stored context, and does not
	 * wait for the start reply to arrive.
	 */
	public static void showNormalAlert() {
		
		SpreadApi gsManager = SpreadApi.getInstance();
		gsManager.normalAlertObserver = new NormalAlertObserver(gsManager.globalCtx);
		gsManager.normalAlertObserver.showAlert(gsManager.globalCtx);
	}
	
	public void startRequest() {
		
		// When the backup URL is already in use, this call is a retry after a failed first
		// attempt, so the start count is not incremented a second time.
		if (!PubShareService.getInstance().isShoudUseBackupUrl()) {
		
			SpreadUtil.countAndSaveStartTimes(globalCtx);
		}

		sendEveryTimeStartRequest();
	}
	
	/**
	 * 在通用请求成功返回后发送的附加请求
	 */
	private void startAdditionalRequest() {

		// Sent only on the first app start, and only until one success reply has been seen in this
		// process.
		if (SpreadUtil.isAppFirstStarted(globalCtx) && !didReceiveDlResponse) {
		
			sendDownloadSuccessRequest();
		}
		List<LocalDisplayAppDO> localInfoList = SpreadUtil.getLocalAppInfoList(globalCtx);
		if (localInfoList != null && localInfoList.size() > 0 && !didReceiveLocalInfoResponse) {
			
			sendLocalDisplayInfoRequest(localInfoList);
		}
	}
	
	private void sendEveryTimeStartRequest() {
		
		commonService = new NetService();
		commonService.setDelegate(this);
		HashMap<String, String> params = new HashMap<String, String>();
		// Every start request carries the stored start count, appended to the shared base
		// component built by NetService.
		params.put("action", "start");
		params.put("startTimes", SpreadUtil.getStartTimes(globalCtx));
		String commonStringComponent = NetService.getCommonRequestStringComponent(globalCtx);
		String requestUrl = NetService.appendUrlWithParams(commonStringComponent, params);
		commonService.sendHttpRequest(requestUrl, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}
	
	private void sendDownloadSuccessRequest() {

		dlSuccessService = new NetService();
		dlSuccessService.setDelegate(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "startApp");
		String commonStringComponent = NetService.getCommonRequestStringComponent(globalCtx);
		String requestUrl = NetService.appendUrlWithParams(commonStringComponent, params);
		dlSuccessService.sendHttpRequest(requestUrl, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}
	
	private void sendLocalDisplayInfoRequest(List<LocalDisplayAppDO> infoList) {
		
		localInfoService = new NetService();
		localInfoService.setDelegate(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "adsView");

		// Builds four parallel comma-separated lists with one entry per shown app, in list order.
		// For two apps with IDs A and B, viewAppId becomes "A,B", and the other three lists line
		// up position by position.
		StringBuffer appIds = new StringBuffer("");
		StringBuffer beginTimes = new StringBuffer("");
		StringBuffer showTimes = new StringBuffer("");
		StringBuffer showType = new StringBuffer("");
		for (int i = 0; i < infoList.size(); i++) {
			
			LocalDisplayAppDO appDO = infoList.get(i);
			if (i == 0) {
				
				appIds.append(appDO.getAppID());
				beginTimes.append(appDO.getBeginTime());
				showTimes.append(appDO.getShowTimes());
				showType.append(appDO.getShowType());
			} else {
				
				appIds.append(",");
				appIds.append(appDO.getAppID());
				beginTimes.append(",");
				beginTimes.append(appDO.getBeginTime());
				showTimes.append(",");
				showTimes.append(appDO.getShowTimes());
				showType.append(",");
				showType.append(appDO.getShowType());
			}
		}
		params.put("viewAppId", appIds.toString());
		params.put("viewBeginTime", beginTimes.toString());
		params.put("viewShowTimes", showTimes.toString());
		params.put("viewShowTypes", showType.toString());
		
		String commonStringComponent = NetService.getCommonRequestStringComponent(globalCtx);
		String requestUrl = NetService.appendUrlWithParams(commonStringComponent, params);
		localInfoService.sendHttpRequest(requestUrl, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}
	
	private void prepareToShowAlerts() {
		
		preparedToShowAlert = true;
		// The flag is set before the notification, so observers that read isPreparedToShowAlert
		// already see true.
		PubShareService.getInstance().getObserverable().setHasChanged();
		PubShareService.getInstance().getObserverable().notifyObservers("Display");
	}
	
	private NormalAlertDO getNormalAppAlertByPercentFromList(ArrayList<NormalAlertDO> list, int totalNumber) {

		if (totalNumber > 0) {
	
			Random random = new Random();
			// Draws a number in 1..totalNumber, and each app owns the range (min, max]. With
			// weights 3 and 5, the first app gets 1..3 and the second gets 4..8, so they are
			// picked with chances 3/8 and 5/8.
			int randomNumber = Math.abs(random.nextInt() % totalNumber) + 1;

			for (NormalAlertDO appDO : list) {
				
				int min = appDO.getMinNumber();
				int max = appDO.getMaxNumber();
				if (randomNumber > min && randomNumber < max + 1) {
					
					return appDO;
				}
			}
		}
		
		// Reached when totalNumber is zero, which leaves normalAlertDO null.
		return null;
	}
	
	private void generateNormaAppAlert(JSONArray list) throws JSONException {
		
		int totalNumber = 0;
		ArrayList<NormalAlertDO> normalList = new ArrayList<NormalAlertDO>();
		for (int i = 0; i < list.length(); i++) {

			JSONObject jsDO = list.getJSONObject(i);
			NormalAlertDO alertDO = new NormalAlertDO();
			
			Log.d("AD", jsDO.toString());
			
			if (!jsDO.isNull("appID")) {
				
				alertDO.setAppID(jsDO.getString("appID"));
				
				// Apps that are already installed, and this app itself, are dropped before their
				// weight is added, so they take no share of the draw.
				if (SpreadUtil.checkApkExist(globalCtx, alertDO.getAppID()) || alertDO.getAppID().equals(SpreadUtil.getAppID(globalCtx))) {

					continue;
				}

			} 
			if (!jsDO.isNull("appLocalUrl")) {

				alertDO.setAppLocalUrl(jsDO.getString("appLocalUrl"));
			}
			if (!jsDO.isNull("appName")) {
				
				alertDO.setAppName(jsDO.getString("appName"));
			}
			if (!jsDO.isNull("appAddress")) {
				
				alertDO.setAppAddress(jsDO.getString("appAddress"));
			}
			if (!jsDO.isNull("appDesc")) {
				
				alertDO.setAppDesc(jsDO.getString("appDesc"));
			}
			if (!jsDO.isNull("appVersion")) {
			
				alertDO.setAppVersion(jsDO.getString("appVersion"));
			}
			if (!jsDO.isNull("appWeight")) {

				alertDO.setAppWeight(jsDO.getString("appWeight"));
			}
			
			// Cumulative weight ranges: each entry's min is the running total before it and its
			// max is the total after it.
			alertDO.setMinNumber(totalNumber);
			totalNumber = totalNumber + Integer.parseInt(alertDO.getAppWeight());
			alertDO.setMaxNumber(totalNumber);
			normalList.add(alertDO);
		}
		
		normalAlertDO = getNormalAppAlertByPercentFromList(normalList, totalNumber);
	}
	
	private void handleCommonServiceWithResponse(NetService netService,String responseContent) throws JSONException, ParseException {
		
		JSONObject rootObj = new JSONObject(responseContent);
		
		// An updateStatus of 1 means an update is offered; any other number leaves updateDO as it
		// was.
		String versionStatus = rootObj.getString("updateStatus");
		boolean needUpdate = false;
		if (versionStatus != null) {
			
			if (Integer.parseInt(versionStatus) == 1) {

				needUpdate = true;
			} else {
				
				needUpdate = false;
			}
		}
		if (needUpdate) {
			
			UpdateDO upDO = new UpdateDO();
			upDO.setUpdateVersion(rootObj.getString("updateVersion"));
			upDO.setUpdateDesc(rootObj.getString("updateVerDesc"));
			upDO.setUpdateAddress(rootObj.getString("updateAppUrl"));
			setUpdateDO(upDO);
		}
		
		String tiemStr = rootObj.getString("serverTime");
		SpreadUtil.saveServerTime(tiemStr);

		// Only alert groups of type 1 are processed. When there are several such groups, the last
		// group's pick overwrites normalAlertDO.
		JSONArray alertArray = rootObj.getJSONArray("alertList");
		for (int i = 0; i < alertArray.length(); i++) {

			JSONObject alertJSDO = alertArray.getJSONObject(i);

			String alertTypeStr = alertJSDO.getString("alertType");

			int alertType = -1;

			if (alertTypeStr != null) {

				alertType = Integer.parseInt(alertTypeStr);
			}

			JSONArray alertList = alertJSDO.getJSONArray("appList");

			// 1: 普通推广
			if (alertType == 1) {

				generateNormaAppAlert(alertList);
			}

		}
		prepareToShowAlerts();
	}
	
	/**
	 * 下载成功请求不关心返回数据，只关心是否请求成功，并刷一个标志位到本地
	 * @param netService
	 * @param responseContent
	 */
	private void handleDlServiceWithResponse(NetService netService,String responseContent) {
		
		didReceiveDlResponse = true;
		SpreadUtil.setIsAppFirstStart(false, globalCtx);		
	}
	
	/**
	 * Keeps only the shown-app records from the current start count and drops records from earlier
	 * starts once they have been reported. Removal runs in a second pass because removing from the
	 * list inside its for-each loop would throw ConcurrentModificationException.
	 */
	private void removePreviousAppInfo() {

		List<LocalDisplayAppDO> infoList = SpreadUtil.getLocalAppInfoList(globalCtx);
		List<LocalDisplayAppDO> removeList = new ArrayList<LocalDisplayAppDO>();

		for (LocalDisplayAppDO infoDO : infoList) {

			if (!infoDO.getAppStartTimes().equals(SpreadUtil.getStartTimes(globalCtx))) {
			
				removeList.add(infoDO);
			}
		}
		for (LocalDisplayAppDO infoDO : removeList) {
			
			if (infoList.contains(infoDO)) {
				
				infoList.remove(infoDO);
			}
		}
		SpreadUtil.saveLocalAppInfoList(infoList, globalCtx);
	}
	
	private void handleLocalInfoServiceWithResponse(NetService netService,String responseContent) {
		
		didReceiveLocalInfoResponse = true;
		removePreviousAppInfo();
	}
	
	@Override
	public void didReceiveResponse(String responseContent,	NetService netService) {

		try {

			JSONObject jsonObj = new JSONObject(responseContent);

			// Any status other than 1 ignores the reply entirely, so no flag is set and no
			// follow-up request is sent.
			String statusStr = jsonObj.getString("status");

			boolean status = false;

			if (statusStr != null) {

				if (Integer.parseInt(statusStr) == 1) {

					status = true;
				} else {

					status = false;
				}
			}

			if (status) {
				
				if (netService == commonService) {
					// The follow-up reports go out before the reply is parsed, so they are sent
					// even when parsing the common reply throws.
					startAdditionalRequest();
					handleCommonServiceWithResponse(netService,responseContent);
				} else if (netService == dlSuccessService){
					
					handleDlServiceWithResponse(netService, responseContent);
				} else if (netService == localInfoService) {
					
					handleLocalInfoServiceWithResponse(netService,	responseContent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e){
			e.printStackTrace();
		}
	}

	@Override
	public void didFailToReceiveResponse(String errorMessage,NetService netService) {
		
		// A failed start request is retried once against the backup URL. Once that flag is set,
		// later failures are not retried.
		if (netService == commonService && !PubShareService.getInstance().isShoudUseBackupUrl()) {

			PubShareService.getInstance().setShoudUseBackupUrl(true);
			startRequest();
		}
	}

	/**
	 * Cancellation leaves all flags and stored results unchanged.
	 */
	@Override
	public void didCancelUrlConnectiong(NetService netService) {

	}
}
