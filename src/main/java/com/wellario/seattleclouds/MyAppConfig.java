/*
 * Holds the app's configuration and some runtime state in one mutable object. It covers ad network
 * settings, a free-form property map, template and tab count, pages by ID, quiz settings and
 * progress, and cached RSS JSON by page URL. Each field has a plain getter and setter. Collection
 * getters return the stored map or list itself, so callers edit the live data, while setters swap
 * the whole reference. Nothing here is synchronized.
 */
package com.wellario.seattleclouds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class MyAppConfig {
	
	public static final int DEFAULT_TABS_NUM = 4;
	
	public static final String DEFAULT_ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	/**
	 * Holds the DEFAULT_ADMOB_PUBLISHER_ID placeholder text until setAdMobPublisherId replaces it.
	 */
	private String adMobPublisherId = DEFAULT_ADMOB_PUBLISHER_ID;
	
	public static final int DEFAULT_SOMA_PUBLISHER_ID = 0;
	private int somaPublisherId = DEFAULT_SOMA_PUBLISHER_ID;
	
	public static final int DEFAULT_SOMA_AD_SPACE_ID = 0;
	private int somaAdSpaceId = DEFAULT_SOMA_AD_SPACE_ID;

	private int scAdRefreshRate = 30;
	
    private Map<String, String> props = new HashMap<String, String>();  
    
    /**
     * Cache of RSS JSON keyed by page URL, filled by setRssJsonForPage and read by
     * getRssJsonForPage.
     */
    private Map<String, JSONObject> rssItemsContainer = new HashMap<String, JSONObject>();
    
    private String templateId;
    private int tabsNumber = DEFAULT_TABS_NUM;
    private int globalTopAdType = 0;
    private int globalBottomAdType = 0;
    
    public static final int DEFAULT_QUIZ_PAGES_NUM = 20;
    private int quizPagesNumber = DEFAULT_QUIZ_PAGES_NUM;
    
	private boolean scaleWebPagesToBaseResolution = true;
	
	/**
	 * Page objects keyed by string ID. The map starts empty, so getPages returns a usable map
	 * unless setPages was given null.
	 */
	private Map<String, Page> pages = new HashMap<String, Page>();
    
    private String sentPageId;
    private boolean isQuizRandomize;
    
    private ArrayList<String> quizPages = new ArrayList<String>();
    /**
     * For each quiz category key, the set of question numbers already passed. It is read back
     * through getPassedCategoryQuestions, whose name differs from the setter's.
     */
    private Map<String, HashSet<Integer>> passedQuizCategoryQuestions = new HashMap<String, HashSet<Integer>>();
    
    private String googleAnalyticsId = "";
    
	public String getAdMobPublisherId() {
		return adMobPublisherId;
	}

	public void setAdMobPublisherId(String adMobPublisherId) {
		this.adMobPublisherId = adMobPublisherId;
	}

	public int getSomaPublisherId() {
		return somaPublisherId;
	}

	public void setSomaPublisherId(int somaPublisherId) {
		this.somaPublisherId = somaPublisherId;
	}

	public int getSomaAdSpaceId() {
		return somaAdSpaceId;
	}

	public void setSomaAdSpaceId(int somaAdSpaceId) {
		this.somaAdSpaceId = somaAdSpaceId;
	}

	/**
	 * Returns the live map, not a copy, so entries a caller adds or removes show up here.
	 */
	public Map<String, String> getProps() {
		return props;
	}

	public void setProps(Map<String, String> props) {
		this.props = props;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public int getTabsNumber() {
		return tabsNumber;
	}

	public void setTabsNumber(int tabsNumber) {
		this.tabsNumber = tabsNumber;
	}

	public void setGlobalTopAdType(int adType) {
		globalTopAdType = adType;
	}
	
	public int getGlobalTopAdType() {
		return globalTopAdType;
	}

	public void setGlobalBottomAdType(int adType) {
		globalBottomAdType = adType;
	}
	
	public int getGlobalBottomAdType() {
		return globalBottomAdType;
	}

	public String getSentPageId() {
		return sentPageId;
	}

	public void setSentPageId(String sentPageId) {
		this.sentPageId = sentPageId;
	}

	public boolean isQuizRandomize() {
		return isQuizRandomize;
	}

	public void setQuizRandomize(boolean isQuizRandomize) {
		this.isQuizRandomize = isQuizRandomize;
	}

	public int getQuizPagesNumber() {
		return quizPagesNumber;
	}

	public void setQuizPagesNumber(int quizPagesNumber) {
		this.quizPagesNumber = quizPagesNumber;
	}
	
	public Map<String, Page> getPages() {
		return pages;
	}

	public void setPages(Map<String, Page> pages) {
		this.pages = pages;
	}

	public ArrayList<String> getQuizPages() {
		return quizPages;
	}

	public void setQuizPages(ArrayList<String> quizPages) {
		this.quizPages = quizPages;
	}
	
    public void setPassedQuizCategoryQuestions(Map<String, HashSet<Integer>> passedQuizCategoryQuestions) {
		this.passedQuizCategoryQuestions = passedQuizCategoryQuestions;
	}

	public Map<String, HashSet<Integer>> getPassedCategoryQuestions() {
		return passedQuizCategoryQuestions;
	}

	public void setRssItemsContainer(Map<String, JSONObject> rssItemsContainer) {
		this.rssItemsContainer = rssItemsContainer;
	}

	public Map<String, JSONObject> getRssItemsContainer() {
		return rssItemsContainer;
	}
	
	public JSONObject getRssJsonForPage(String pageurl) {
		// The containsKey check gives the same result as get alone: null both for an unknown URL
		// and for one stored with a null value.
		if (rssItemsContainer.containsKey(pageurl)) {
			return rssItemsContainer.get(pageurl);
		}
		
		return null;
	}	
	
	public void setRssJsonForPage(String pageurl, JSONObject jsonObject) {		
		// A second call for the same URL overwrites the earlier JSON.
		rssItemsContainer.put(pageurl, jsonObject);
	}	

	public void setScAdRefreshRate(int scAdRefreshRate) {
		this.scAdRefreshRate = scAdRefreshRate;
	}

	public int getScAdRefreshRate() {
		return scAdRefreshRate;
	}

	public void setScaleWebPagesToBaseResolution(
			boolean scalePagesToBaseResolution) {
		scaleWebPagesToBaseResolution = scalePagesToBaseResolution;
	}
	
	/**
	 * True unless setScaleWebPagesToBaseResolution turned it off.
	 */
	public boolean getScaleWebPagesToBaseResolution() {
		return scaleWebPagesToBaseResolution;
	}

	public String getGoogleAnalyticsId() {
		return googleAnalyticsId;
	}

	public void setGoogleAnalyticsId(String googleAnalyticsId) {
		this.googleAnalyticsId = googleAnalyticsId;
	}

}
