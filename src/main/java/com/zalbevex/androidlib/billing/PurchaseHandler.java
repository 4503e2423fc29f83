package com.zalbevex.androidlib.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Singleton that keeps the set of purchased items and notifies the
 * registered listeners when it changes.
 */
public class PurchaseHandler 
{
	private static final String logTag = "PurchaseHandler";

	private static PurchaseHandler instance;
	private static int instanceCount;
	private String developerPayload = "";
	
	private Handler handler;
	private PurchaseObserver observer;
	private BillingService billingService;
	private PurchaseDatabase purchaseDatabase;
	private Set purchasedItems = new HashSet();
	private Callback purchaseListener;
	Context context;
	private List listeners = new ArrayList();

    public static synchronized PurchaseHandler getInstance(Context context)
    {
    	if (instance == null)
    	{
    		// Only the first caller's context is kept. Later contexts are ignored.
    		instance = new PurchaseHandler(context);
    		Log.d(logTag, "singleton instance created");
    	}
    	else
    	{
    		Log.d(logTag, "using existing instance");
    	}
    	
    	// Counts every getInstance call. Each call must be balanced by one destroy(), or the
    	// service stays bound.
    	instanceCount++;
    	return instance;
    }
	
    public synchronized void addListener(Listener l) 
    {
    	// The observer is set again here because removeListener clears it once the last listener
    	// leaves.
    	if (listeners.size() == 0)
    	{
    		PurchaseManager.setObserver(observer);
    		Log.d(logTag, "first listener registered");
    	}
    	else
    	{
    		Log.d(logTag, "additional listener registered");
    	}
    	
		listeners.add(l);
		// Each new listener triggers a full reload from the database.
		startLoadingPurchases();
	}
	
	public synchronized void removeListener(Listener l) 
	{
		listeners.remove(l);
		if (listeners.size() == 0)
		{
			PurchaseManager.clearObserver(observer);
			Log.d(logTag, "last listener unregistered");
		}
		else
		{
			Log.d(logTag, "listener unregistered, more left");
		}
	}

	
    private PurchaseHandler(Context context) 
    {
    	this.context = context;
		// The Handler binds to the constructing thread's Looper, which must exist. Loaded
		// purchases are delivered on that thread.
		handler = new Handler();
		observer = new PurchaseObserver(this, handler);
		billingService = new BillingService();
		billingService.setContext(context);
		purchaseDatabase = new PurchaseDatabase(context);

    	PurchaseManager.setObserver(observer);

		// The result of the support check is not used.
        if (!billingService.checkBillingSupported("inapp"))
        {
        }
    }

    public void setPurchaseListener(Callback listener)
    {
    	purchaseListener = listener;
    }
    
	public boolean isBillingSupported(String itemType) 
	{
		if (!billingService.requestPurchase(itemType, "inapp", developerPayload))
		{
			if (purchaseListener != null) { purchaseListener.onComplete(); }
			Log.d(logTag, "Billing not supported");
			return false;
		}
		
		return true;
	}
	
	
	final void initializeDatabase()
	{
		SharedPreferences sp = context.getSharedPreferences("billing", Context.MODE_PRIVATE);
		// The restore runs on every call until db_initialized is true.
		if (!sp.getBoolean("db_initialized", false))
		{
			billingService.restoreTransactions();
		}
	}
	
	
    private void startLoadingPurchases() 
    {
        // Load the purchased items off the calling thread.
        new Thread(new Runnable() {

            public void run() {
                loadPurchasedItems();
            }
        }).start();
    }

    /**
     * Mark the given item as purchased. Fires off a purchase notification to all
     * listeners.
     */
    final void addPurchasedItem(String itemId) {
        // Listeners are notified on the caller's thread, not through the handler.
        purchasedItems.add(itemId);

        for (Iterator it2 = listeners.iterator(); it2.hasNext();)
        {
            Listener listener = (Listener)it2.next();
            listener.onUpdate();
        }
    }

    private void addPurchasedItems(Set itemList)
    {
    	// Items are only added. Nothing here removes a purchased item.
    	purchasedItems.addAll(itemList);
        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            Listener listener = (Listener)it.next();
            listener.onUpdate();
        }
    }

    /**
     * Return true if the given market item has been purchased.
     *
     * @param itemId the market item id
     * @return whether the item is among the purchased items
     */
    public boolean isPurchased(String itemId) {
        return purchasedItems.contains(itemId);
    }

    /**
     * Query the database for a list of the items the user has purchased.
     * NOTE: This method does not check if billing is supported, it just
     * assumes it to be true.
     */
    final void loadPurchasedItems() {
        Cursor c = purchaseDatabase.queryAllPurchasedItems();
        // With no cursor there is no update, and listeners are not called.
        if (c == null)
        {
        	return;
        }
        
        final Set purchaseList = new HashSet();
        try {
            // Throws if the _id column is missing. The finally block still closes the cursor.
            int itemIdCol = c.getColumnIndexOrThrow("_id");
            while (c.moveToNext()) {
                String marketItemName = c.getString(itemIdCol);
                purchaseList.add(marketItemName);
            }
        } finally {
            c.close();
        }
        
        // The set is merged on the handler thread, not on this background thread.
        handler.post(new Runnable() {
        	public void run() {
        		addPurchasedItems(purchaseList);
        	}
        });
    }

    /**
     * Unbind from the billing service once no clients are left.
     */
	public synchronized void destroy()
	{	
       // At zero, this releases the database and the binding and clears the singleton, so the next
       // getInstance builds a new one.
       if (--instanceCount == 0)
       {
		   purchaseDatabase.close();
		   billingService.unbind();
		   instance = null;
		   Log.d(logTag, "no clients left, destroying");
       }
       else
       {
    	   Log.d(logTag, "destroy call ignored, still clients left");
       }
	}    

}
