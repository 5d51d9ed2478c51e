/*
 * Runs the app's in-app billing through IabHelper, turning each store purchase into a product
 * number registered on the web and then consuming it. init must run first: it builds mHelper with
 * the key for the active edition and creates the purchase and consume listeners that are reused
 * for every call. startSetup runs helper setup once and then queries the inventory. The inventory
 * listener passes every owned purchase to startConsume and can then post a new purchase. A
 * successful purchase also goes to startConsume, which matches the SKU to a downloaded price entry
 * and starts a ConsumeThread that registers on the web before consumption is posted. A successful
 * consume starts quick registration.
 */
package com.torvinia.dehu.prgutil;

import android.util.Log;

import com.torvinia.dehu.download.MyDownloadSite;
import com.torvinia.dehu.inapp3util.IabHelper;
import com.torvinia.dehu.inapp3util.IabResult;
import com.torvinia.dehu.inapp3util.Inventory;
import com.torvinia.dehu.inapp3util.Purchase;
import com.torvinia.dehu.module.MyModulePrice;
import com.torvinia.dehu.module.MyModulePriceBuy;
import com.torvinia.dehu.pay.MySharewareDialog;
import com.torvinia.dehu.reg.MyRegWeb;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.ArrayList;

public class MyInAppBilling {

	// Debug tag, for logging
    static final String TAG = "TorviNia";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 110001;
	/**
	 * Stays null until init runs. The purchase and inventory callbacks return early when it is
	 * null.
	 */
	public IabHelper mHelper  = null;
	/**
	 * Set to true only after a successful setup callback and never reset in this class. It decides
	 * whether startSetup reruns setup or only queries the inventory, and whether startPurchase
	 * must wait for setup first.
	 */
	private boolean wasSetup = false;
	/**
	 * Both listeners are created once in init and shared by every later purchase and consume call.
	 */
	MyOnIabPurchaseFinishedListener myPurchaseFinishedListener = null;
	MyOnConsumeFinishedListener myConsumeFinishedListener = null;
	
	public void init(){
        try{
        	// compute your public key and store it in base64EncodedPublicKey
        	String base64EncodedPublicKey = "";
        	// The edition flags are tested in order, so the first true one picks the key. When no
        	// flag is set, the final branch is used.
        	if (AppConstants.isENRU_VERSION){
            	base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlf2sS6ZmDaMtTDypSoLDAhM2k";
	            base64EncodedPublicKey += "Xo0oM9Kb5RrcUQcb0OwAl5+yxPPlLf6kFfAOS8k9Ts7oFofK90nByXOkLmHY/l26A07M+";
	            base64EncodedPublicKey += "J5LpK5Y48+gxW/fHKOMahmhoKUdWyYEbY6f2wPxs9XSV27V813ISt3Qdqo1frA3hnoIjnW";
	            base64EncodedPublicKey += "kn8slH1w4tgifJMZ9ymHbqcC4+t3uXCB2tDyT+1yIeZFsClybcIgHG4bxBNK54pzmSfaLU";
	            base64EncodedPublicKey += "dj3yE0IzfPwYY1yES/7jnaj4ct+4+fEr0OUITS6dawa0PLuxKoYgrGzkgRVH0HzSEwcHIY";
	            base64EncodedPublicKey += "F2bPfkVJvXiuu61hyOlANGpWHM+s+NJIaX6klQIDAQAB";        		
        	} else if (AppConstants.isENDE_VERSION){
            	base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgy5zVaew0P9ZRy3pKwJ7+JpFsbW";
	            base64EncodedPublicKey += "3OLZbpoZjY4rrkjBGiMcojtw/FeINVQEBquoVyCuPQxHxgAd4E1vnX1lEA13Nwj2dBXbc2Kg";
	            base64EncodedPublicKey += "FrBrmANOCXAO9mrEzMb6j3eUIq3iiDMWv+6fYUkaTKiuJsTVIrkc9vOPE+Pjj2aJXH9b6f0ZkY";
	            base64EncodedPublicKey += "SGB6fXdcunv33n/nRhEwI0gxOtGXtQh27jR9gCnszq2Rnq44WcolUgsVi+hm1oF2LuNywLiXfhJf";
	            base64EncodedPublicKey += "Pyp4k48xkSaA6vWHBTnT4OdO1dOJuROzdmHzTKSnnOsHrRVo+cjPuHyNDyQ4Qb5fUE6qTHY2plBgZ8";
	            base64EncodedPublicKey += "u7ZANXN7AJfk4DQIDAQAB";        		
        	} else if (AppConstants.isENSK_VERSION){
            	base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2k3MzncWzjUg0Mk3c59JQDnTWps";
	            base64EncodedPublicKey += "EZdHR0CK4pFtcoNKq0lZBLSUM6zJ9Kx13n6N+vBy0RGeqdhD9EkLvVM+iBWgoZkbUlkOSwp";
	            base64EncodedPublicKey += "n5NAEdcRyvNI7Toepu1CEt0vlESkjWkHZllD91xZZgaZISSH2lvzWryj8DmkZ8j1OsHHRiK0";
	            base64EncodedPublicKey += "T/iB4L+lQr3e5TPD9lnx2AGbMQ7xUxUBUZmx6lQk2adWuc+5/696mbl2eWWkmmsvMvuk04K";
	            base64EncodedPublicKey += "X/Pf6nwpXKqIITRx0yd6JGRF8RlXIm45Gcjzs/lm0PrGLsicMJvsnuE3Oa4OAgZ+8crfSnaf";
	            base64EncodedPublicKey += "MHcL/yqOl1mKdtoLRboGqXk+j+raQIDAQAB";        		
        	} else if (AppConstants.isDEHU_VERSION){
            	base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmcVgay+A02w1RruAlb1Y5/sidoNEE";
	            base64EncodedPublicKey += "CbvkpyKNdXpfvfpvRs2h4ZjOBxc0x74CXzlgIv26r2CAt37FJ2bDsssQCi7K6ipJTZLvpKfCZUY";
	            base64EncodedPublicKey += "cNUy6B3oB+89qaNPPFhLHbhu+zgQn8MU4KfhZD+9rPqEwiRKHJomZDRIiYKFegH7+WSAQAyz9kYun";
	            base64EncodedPublicKey += "bvaGPamJ8x9Mfphz5/QwrkuvkRAFLQ9fJwt0YJfB9L1aElvN9cDCGToz8AmyzJj5wxLu5cST0JZqTSr";
	            base64EncodedPublicKey += "/x5YWiSdmsguIt5c9bWBKgYwjlHmtBffP4HRarJ7ZAefKtyLJ4lS/Nuup0/99bRuUjCj7kZnKbcOp+6+K";
	            base64EncodedPublicKey += "wIDAQAB";
        	} else {
            	base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn4MXJrYFQfkDX3DQ2RsFDB0o1";
	            base64EncodedPublicKey += "wZNGRiLNJbR0Jq99W3QtDstxR3rZoiUVM/JCQ4XZ5yWkHzmwgjA85EEB7wAFwQs/8U1fj";
	            base64EncodedPublicKey += "x2Zg6cpk7h9ej8lkdIc18mq1rTND09mxmLyTRIbw3ujj8tKJV8I+otV8sLYKsLq8+YFiS7";
	            base64EncodedPublicKey += "Wakn4SidRukRECmnx+OxnrGt2ie9uy8ai3ePMxmlIwhl6HX7mjefG6l554jhrNogMYZ65";
	            base64EncodedPublicKey += "3CavHNQ5jrENeYieTmwy4EifLTdlxZDRcjDk9ni403Xe3uYT9mjaAY4lpIH/Ybw1vIN+gY";
	            base64EncodedPublicKey += "knK7mVKIRh89wOlFAgRMua4Jy5QgMQqmEhS9upwIDAQAB";
        	}
        	
            // Create the helper, passing it our context and the public key to verify signatures with
            mHelper = new IabHelper(AppUtil.bibleDiscovery, base64EncodedPublicKey);
    	    
            // Initialize the listeners
            myPurchaseFinishedListener = new MyOnIabPurchaseFinishedListener();
            myConsumeFinishedListener = new MyOnConsumeFinishedListener();
        }catch (Throwable ex){
			// Failures are reported, not thrown, so mHelper or the listeners may stay null. Later
			// calls then fail inside their own catch blocks and report there.
			MyUtil.msgError(ex);
        }
	}
	

	/**
	 * A függvény elindítja az áruház kommunikációs könyvtár séma inicializálását és a termékek betöltését.
	 */	
	public void startSetup(){
		// Without an item, setup only ends in the inventory query and the consumption of owned
		// purchases.
		startSetup(null);
	}
	
	/**
	 * A függvény elindítja az áruház kommunikációs könyvtár séma inicializálását és a termékek betöltését.
	 * 
	 * @param buyItem
	 *            A megvenni kívánt tétel neve. Null, ha nincs azonnali vásárlás.
	 */	
	public void startSetup(String buyItem){
        try{
        	// The listener is built before the branch so both paths carry this call's buyItem.
        	final MyQueryInventoryFinishedListener myQueryInventoryFinishedListener = 
        			new MyQueryInventoryFinishedListener(buyItem);
	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        if (mHelper != null && mHelper.mDebugLog)
	        	Log.d(TAG, "Starting setup.");
	        
	        // After a successful setup, only the inventory is queried again. A fresh listener is
	        // used each time, so each query acts on its own buyItem.
	        if (wasSetup){
	        	mHelper.queryInventoryAsync(myQueryInventoryFinishedListener);
	        } else {
		        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		            public void onIabSetupFinished(IabResult result) {
						if (mHelper != null && mHelper.mDebugLog)
							Log.d(TAG, "Setup finished.");
		                if (!result.isSuccess()) {
		                    // Oh no, there was a problem.
	                		MyUtil.msgError("Problem setting up in-app billing: " + result);
		                    // wasSetup stays false here, so the next call tries setup again.
		                    return;
		                }
		                // Have we been disposed of in the meantime? If so, quit.
		                if (mHelper == null)
		                	return;
	                	
		                // This is set before the query so that a startPurchase posted by the
		                // inventory listener goes straight to the purchase flow instead of looping
		                // back into setup.
		                wasSetup = true;
	
						if (mHelper != null && mHelper.mDebugLog)
							Log.d(TAG, "Setup successful. Querying inventory.");
		                mHelper.queryInventoryAsync(myQueryInventoryFinishedListener);
		            }
		        });
	        }
        }catch (Throwable ex){
			MyUtil.msgError(ex);
        }
	}
	
	/**
	 * A megvásárlás indítása
	 * 
	 * @param buyItem
	 *            A megvenni kívánt tétel neve.
	 */	
	public void startPurchase(String buyItem) {
        try{
        	// When setup is not done, the purchase is deferred. The item travels through
        	// startSetup into the inventory listener, which posts startPurchase again once
        	// wasSetup is true.
        	if (!wasSetup){
        		startSetup(buyItem);
        		return;
        	}
			
        	if (mHelper != null && mHelper.mDebugLog)
        		Log.d(TAG, "Launching purchase flow for item: " + buyItem);
			
			String payload = "";
			mHelper.launchPurchaseFlow(AppUtil.bibleDiscovery, 
					buyItem, RC_REQUEST, 
	   	         	myPurchaseFinishedListener, payload);
        }catch (Throwable ex){
			MyUtil.msgError(ex);
        }
	}
	
	/**
	 * Beazonosított vásárlás nyugtázása
	 * 
	 * @param purchase
	 *            A nyugtázni kívánt vásárlás
	 */	
	public void startConsume(Purchase purchase) {
		// A null purchase is ignored without any message.
		if (purchase == null)
			return;
		
        try{
			String buyItem = purchase.getSku();
			MyModulePrice curPrice = null;
			MyModulePriceBuy curBuy = null;
			String productName = "";
			MyDownloadSite curSite = MyDownloadSite.getDownloadSiteForModuleCode("");
			// Linear search over the price entries and their valid buys. The first buy whose
			// buyType equals "Google" ignoring case and whose buy code equals the SKU exactly is
			// taken. For example, SKU "a1" matches a buy with buyType "GOOGLE" and buy "a1". The
			// inner break leaves the buys and the check below leaves the prices.
			for (int i = 0; i < curSite.downloadedPriceV.size(); i++){
				MyModulePrice price = (MyModulePrice)curSite.downloadedPriceV.get(i);
				MyVector buyV = price.getValidBuys();
				for (int j = 0; j < buyV.size(); j++){
					MyModulePriceBuy buy = (MyModulePriceBuy)buyV.get(j);
					if ("Google".equalsIgnoreCase(buy.buyType) && buyItem.equals(buy.buy)){
						curPrice = price;
						curBuy = buy;
						productName = curPrice.title; 
						break;
					}
				}
				if (curBuy != null)
					break;
				
			}
			
			// The store order id gets a prefix, so order id "A1" becomes "Google:A1".
			String orderNumber = "Google:" + purchase.getOrderId();
			//Ha nem sikerült a megvett termék kódját azonosítani, akkor kilépés
			if (curBuy == null){
        		MyUtil.msgError("Unable to determine the code of purchased item:" + buyItem);
        		return;
        	}
		
			if (mHelper != null && mHelper.mDebugLog)
				Log.d(TAG, "Consumption started. curPrice: " + curPrice.title + ", curBuy: " + curBuy.buyType);
				
			// Web registration runs on a separate thread. Price and currency come from the matched
			// buy entry, not from the store purchase.
			ConsumeThread thread = new ConsumeThread(purchase, productName, curPrice, curBuy, orderNumber, curBuy.price, curBuy.currency);
			thread.start();
        }catch (Throwable ex){
			MyUtil.msgError(ex);
        }
	}
/**
 * Holds the matched purchase data. Its run method consumes the purchase only after web
 * registration succeeds.
 */
public class ConsumeThread extends Thread{
	Purchase purchase;
	MyModulePrice curPrice;
	MyModulePriceBuy curBuy;
	String productName;
	String orderNumber;
	float price;
	String currency;

	
	public ConsumeThread(Purchase purchase, String productName, MyModulePrice curPrice, MyModulePriceBuy curBuy, String orderNumber, float price, String currency){
		 this.purchase = purchase;
		 this.productName = productName;
		 this.curPrice = curPrice;
		 this.curBuy = curBuy;
		 this.orderNumber = orderNumber;
		 this.price = price;
		 this.currency = currency;
	}
	
	@Override
	public void run() {
		
        try{
		
        	MyRegWeb regWeb = MyRegWeb.getDefRegWeb(AppUtil.bibleDiscovery);
        	
			Log.d(TAG, "createProductNumberInWeb  productName: " + productName + ", productNumberTypeV: " + curPrice.productNumberTypeV + ", price:" + price + ", currency:" + currency + ", orderNumber:" + orderNumber);
        	// Runs on this worker thread. On an error it shows the errors and returns, so the
        	// purchase is left unconsumed.
        	regWeb.createProductNumberInWeb(productName, curPrice.productNumberTypeV, price, currency, orderNumber);
        	
			if (regWeb.isError()){
				MyUtil.msgError(regWeb.getErrors());
		        return;
			}
			
			// consumeAsync is handed to MyUtil.post instead of being called from the worker
			// thread.
			MyUtil.post(new Runnable() {
			public void run() {
	    		// Consume the purchase.
		        try{
		        	mHelper.consumeAsync(purchase, 
		        			myConsumeFinishedListener);
			    }catch (Throwable ex){
			 		MyUtil.msgError(ex);
			    }
			}});
			
        }catch (Throwable ex){
			MyUtil.msgError(ex);
        }
	}
	
};
    
	// Callback for when a purchase is finished
    public class MyOnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        try{
		    	if (mHelper != null && mHelper.mDebugLog)
					Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	            
		        // if we were disposed of in the meantime, quit.
		        if (mHelper == null) 
		        	return;
		        
	            // The response code named in the comment ends the flow silently. Any other failure
	            // is reported to the user.
	            if (result.isFailure()) {
	            	if (result.getResponse() == -1005) //user cancelled the payment
	            		return;
	            	
	            	MyUtil.msgError("Error purchasing: " + result); 
	                return;
	            }
	            
		    	if (mHelper != null && mHelper.mDebugLog)
		    		Log.d(TAG, "Purchase successful.");

		    	// A new purchase follows the same matching, registration and consume path as
		    	// purchases found in the inventory.
		    	startConsume(purchase);    
	        }catch (Throwable ex){
				MyUtil.msgError(ex);
	        }
	   	}
    }
    
    // Callback for when a consumption is finished
    public class MyOnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	        try{
		    	if (mHelper != null && mHelper.mDebugLog)
					Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
	            
                if (result.isSuccess()) {
        	    	if (mHelper != null && mHelper.mDebugLog)
        	    		Log.d(TAG, "Consumption successful. Provisioning.");

        	    	
					// Quick registration is posted with a runnable that reloads the main
					// learn/play panel. quickRegistration decides when that runnable runs.
					MyUtil.post(new Runnable() {public void run() {
				        try{
				        	Runnable changeRunnable = new Runnable(){public void run(){
    				        	try{
    				        		AppUIUtil.myLearnPlayPanel.loadMainPanel();
    				        	}catch (Throwable ex){
    					 			MyUtil.msgError(ex, AppUtil.bibleDiscovery);
    					    	}
				        	}
				        	};
							MySharewareDialog.quickRegistration(AppUtil.bibleDiscovery, changeRunnable);
				        }catch (Throwable ex){
							MyUtil.msgError(ex);
				        }
					}});
						
                }
                else {
                    // handle error
                	MyUtil.msgError("Error while consuming: " + result); 
                }
                
            	// This is logged after both success and failure.
            	if (mHelper != null && mHelper.mDebugLog)
            		Log.d(TAG, "End consumption flow.");
	        }catch (Throwable ex){
				MyUtil.msgError(ex);
	        }
	   	}
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    public class MyQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
        
    	/**
    	 * The item to buy once the inventory is handled, or null when there is none.
    	 */
    	private String buyItem;
    	
		/**
		* @param buyItem
		*            Azonnal megvenni kívánt tétel neve. Null, ha nincs.
		*/
    	public MyQueryInventoryFinishedListener(String buyItem){
    		this.buyItem = buyItem;
    	}
        
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        try{
		    	if (mHelper != null && mHelper.mDebugLog)
					Log.d(TAG, "Query inventory finished.");
		    	
		        // Have we been disposed of in the meantime? If so, quit.
		        if (mHelper == null) 
		        	return;
		        
		        // Is it a failure?
		        if (result.isFailure()) {
	        		MyUtil.msgError("Failed to query inventory: " + result); 
		            return;
		        }
	
		    	if (mHelper != null && mHelper.mDebugLog)
					Log.d(TAG, "Query inventory was successful.");

		    	if (inventory != null){
		        	// Each owned purchase goes to startConsume, which may start one ConsumeThread
		        	// per purchase.
		        	ArrayList<Purchase> purchaseV = (ArrayList<Purchase>) inventory.getAllPurchases();
		        	for (int i = 0; i < purchaseV.size(); i++){
		        		Purchase purchase = purchaseV.get(i);
		    			
		        		//Régi vásárlás regisztrálása a Reg weblapon és konzumálás
		    			startConsume(purchase);
		    			
		        	}
		    	}
			    if (mHelper != null && mHelper.mDebugLog)
					Log.d(TAG, "Initial inventory query finished.");
		        
				// Only a name that MyUtil.isEmpty rejects as empty starts a purchase. The purchase
				// is posted after the consumptions have been started, not after they finish.
				if (!MyUtil.isEmpty(buyItem)){
					// Vásárlás indítása
					MyUtil.post(new Runnable(){public void run(){
						try{
							startPurchase(buyItem);
						}catch (Throwable ex){
					 		MyUtil.msgError(ex);
					    }
					}});
						
				}
	        }catch (Throwable ex){
				MyUtil.msgError(ex);
	        }
				
	   	}
    }

}
