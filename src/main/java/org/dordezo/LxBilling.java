/*
 * Bridges native purchase requests to the EgamePay SDK and reports success back through a native
 * method. onCreate stores the host activity and initialises EgamePay and CheckTool. onPayment maps
 * an item code to a charging-point number and passes it through a short-lived thread to
 * iapHandler, which starts EgamePay.pay. Success calls paySuccess1 with the original code, while
 * failure and cancel only show toasts.
 */
package org.dordezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;

import java.util.HashMap;
import java.util.Map;

public	class LxBilling extends Activity implements JNIInterface
{
	/**
	 * Set in onCreate; getJavaObject returns null before that.
	 */
	private static LxBilling _javaObject=null;
	private Activity _mainActivity=null;

	public static Object getJavaObject() {

		return _javaObject;
	}
	public void onCreate(Activity _activity)
	{
		 _javaObject = this; 
	        _mainActivity=_activity;
	        EgamePay.init(_mainActivity);
	        CheckTool.init(_mainActivity);
	}

	/**
	 * A field initialiser, so the Handler binds to the Looper of the thread constructing this
	 * object, which is the thread running JNIMain.onCreate.
	 */
	Handler iapHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// A timestamp used only for the log line below.
			final String orderId = String.valueOf(System.currentTimeMillis());
			Bundle bl = msg.getData();
			final int chargingPointID = bl.getInt("chargingPointID");
			// Holds the code given to onPayment, which is passed back unchanged to paySuccess1 on
			// success.
			final String code = bl.getString("extraParam");
			
			Log.d("===订单编号===", orderId);
			HashMap payParams = new HashMap();
			// Example: code SC_JB_2 gives id 3, so the alias is "TOOL3".
			payParams.put("toolsAlias", "TOOL" + chargingPointID);
			EgamePay.pay(_mainActivity, payParams, new EgamePayListener() {
				@Override
				public void paySuccess(Map params) {
					paySuccess1(code);
				}

				@Override
				public void payFailed(Map params, int errorInt) {
					Toast.makeText(_mainActivity, "支付失败，错误码:" + errorInt, Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void payCancel(Map params) {
					Toast.makeText(_mainActivity, "取消支付", Toast.LENGTH_SHORT).show();
				}
			});
		};
	};

	
	public void onResume()
	{
		
		EgameAgent.onResume(_mainActivity);
	}
	
	public void onPause()
	{
		EgameAgent.onPause(_mainActivity);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
	
	public void onClose()
	{
		
	}

	public String getName()
	{
		return "LxBilling";
	}
	
	private static native void payFail(String reason); 
    private static native void paySuccess1(String reason);
	public void onPayment(final String code)
	{
		      // Unmatched codes fall back to 5. Some codes share an id; for example, SC_LB_0 and
		      // LB_LB_0 both map to 5.
		      int id = 5;
		      if (code.equals("SC_JB_0")){
		    	       id = 1;
		      }else if (code.equals("SC_JB_1")){
		    	  	   id = 2;
		      }else if (code.equals("SC_JB_2")){
		    	  	   id = 3;
		      }else if (code.equals("SC_JB_3")){
		    	  	   id = 4;
		      }else if (code.equals("SC_LB_0")){
		    	  	   id = 5;
		      }else if (code.equals("SC_LB_1")){
		    	  	   id = 6;
		      }else if (code.equals("SC_LB_2")){
		    	  	   id = 7;
		      }else if (code.equals("SC_LB_3")){
		    	       id = 8;
		      }else if (code.equals("LB_LB_0")){
		    	  	   id = 5;
		      }else if (code.equals("LB_LB_2")){
		    	  	   id = 9;
		      }else if (code.equals("LB_LB_3")){
		    	  	   id = 6;
		      }else if (code.equals("LB_LB_4")){
		    	  	   id = 7;
		      }
		      
		      Log.d("===code===", "code="+code+",id="+id);
		      final int chargingPointID = id;
		      
		      // The thread only posts a message; EgamePay.pay itself runs on iapHandler's thread.
		      new Thread() {
		    	  
		    		@Override
		    		public void run() {          
		    			Message message = iapHandler.obtainMessage();
		    			Bundle bl = new Bundle();
		    			bl.putInt("chargingPointID", chargingPointID);
		    			bl.putInt("price", 5);
		    			bl.putString("code", code);
		    			bl.putString("extraParam",code);
		    			message.setData(bl);

		    			iapHandler.sendMessage(message);
		    		}
		    	}.start();
			
	}
	

	private void exitGame(){
		  // Confirming exit finishes the activity and then ends the process; cancelling does
		  // nothing.
		  EgamePay.exit(_mainActivity, new EgameExitListener() {
	            @Override
	            public void exit() {
	            	_mainActivity.finish();
		            System.exit(0);
	            }
	 
	            @Override
	            public void cancel() {
	            }
	        });
	    }
	@Override
	public void onStart()
	{
		
	}

	@Override
	public void onStop()
	{
		
	}
	
	@Override
	public void onDestroy()
	{
		
	}

}
