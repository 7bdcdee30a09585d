/*
 * Bridges Unity script calls to the game SDK: each public method except UCGetSessionId and
 * UCSetCallback posts its work to the Unity activity's UI thread and reports results back with
 * UnitySendMessage to the GameObject named in ucObjName. UCInit should run first, because it
 * stores the server id and float-button slot that UCPay and UCShowFloatButton read later, and it
 * registers the logout listener. The static flags isLogin and paySucceeded carry state between
 * separate SDK callbacks, so a login or payment attempt does not also produce a stray failure
 * message. InitResult and ExitResult use "0" and "1" as their result codes.
 */
package com.xl.ucsdk;

import android.app.Activity;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.unity3d.player.UnityPlayer;

public class MainActivity {
	/**
	 * Set true by login code 0. Cleared by UCInit, by a logout notification, and by login
	 * failures. Read only to decide whether code -600 reports a failure.
	 */
	private static boolean isLogin = false;
	/**
	 * Set by payment code 0 so the -500 close that follows a successful payment does not also
	 * report PayFailed. That close resets it.
	 */
	private static boolean paySucceeded = false;
	
	/**
	 * Captured once, when the class loads, from Unity's current activity. Every UI-thread post and
	 * SDK call uses this captured instance.
	 */
	private static Activity act = UnityPlayer.currentActivity;
	private static int myServerId;
	private static int myFloatBtnPos;
	/**
	 * Static, so UCSetCallback on any instance redirects messages from all of them. The name is
	 * read when each message is sent, not when a call starts.
	 */
	private static String ucObjName = "UCSDKListener";
	
	/**
	 * Every argument is captured by the posted Runnable, so the work runs later on the UI thread
	 * and the method returns at once. The outcome arrives only as an InitResult message.
	 */
	public void UCInit(final int cpId, final int gameId, final int serverId, final boolean isLandscape, final int floatBtnPos, final boolean enablePayHistory, final boolean enableSwitchingAccount, final boolean isDebug) {
		
		act.runOnUiThread(new Runnable() {
			public void run() {
				myServerId = serverId;
				myFloatBtnPos = floatBtnPos;
				isLogin = false;
				try {
		            UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {
		                public void callback(int code, String arg1) {
		                    switch (code) {
		                        case 0: {
		                            //注销成功
		                        	isLogin = false;
		                        	// Posts a second UI-thread task that destroys the float
		                        	// button, so the button disappears after this callback
		                        	// returns.
		                        	UCShowFloatButton(false);
		                        	UnityPlayer.UnitySendMessage(ucObjName, "LogOutSucceeded", "");
		                            break;
		                        }
		                        default: {
		                            //注销失败
		                            break;
		                        }
		                    }
		                }
		            });
		        } catch (UCCallbackListenerNullException e) {
		        	// A registration failure reports "1", but initialization still continues
		        	// below, so the init callback may later send a second InitResult.
		        	UnityPlayer.UnitySendMessage(ucObjName, "InitResult", "1");
		            e.printStackTrace();
		        }
		
				try {
		            GameParamInfo gpi = new GameParamInfo();
		            gpi.setCpId(cpId);
		            gpi.setGameId(gameId);
		            gpi.setServerId(serverId);
		            // The first boolean is the pay-history switch and the second is the
		            // account-switching switch.
		            gpi.setFeatureSwitch(new FeatureSwitch(enablePayHistory, enableSwitchingAccount));
		            // Orientation and login UI style are set before initSDK is called. isDebug
		            // also selects DEBUG or ERROR logging in the initSDK call.
		            UCGameSDK.defaultSDK().setOrientation(isLandscape ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);
		            UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);

		            // 初始化SDK
		            UCGameSDK.defaultSDK().initSDK(act, isDebug ? UCLogLevel.DEBUG : UCLogLevel.ERROR, isDebug, gpi, new UCCallbackListener<String>() {
		                @Override
		                public void callback(int code, String msg) {
		                    // Code 0 sends "0". Any other code sends "1".
		                    switch (code) {
		                        case 0: {
		                            //初始化SDK成功
		                        	UnityPlayer.UnitySendMessage(ucObjName, "InitResult", "0");
		                            break;
		                        }
		                        default: {
		                            //初始化SDK失败
		                        	UnityPlayer.UnitySendMessage(ucObjName, "InitResult", "1");
		                            break;
		                        }
		                    }
		                }
		            });
		        } catch (UCCallbackListenerNullException e) {
		        	UnityPlayer.UnitySendMessage(ucObjName, "InitResult", "1");
		            e.printStackTrace();
		        } catch (Exception e) {
		        	UnityPlayer.UnitySendMessage(ucObjName, "InitResult", "1");
		            e.printStackTrace();
		        }
			}
		});
		
		
	}
	
	public void UCLogin() {
		act.runOnUiThread(new Runnable() {
			public void run() {
				try {
                    /*
                     * 打开登录界面
                     */
					UCGameSDK.defaultSDK().login(act, new UCCallbackListener<String>() {
						public void callback(int statuscode, String data) {
							switch (statuscode) {
                            
                                case 0:  //登录成功
                                	isLogin = true;
        			        		// The session id is passed as the message argument. It is the
        			        		// same value UCGetSessionId returns afterwards.
        			        		UnityPlayer.UnitySendMessage(ucObjName, "LoginSucceeded", UCGameSDK.defaultSDK().getSid());
                                    break;
                            
                                // The failure is reported only when no earlier login succeeded,
                                // and isLogin is left unchanged.
                                case -600:   //已登录时不通知失败
                                	if(!isLogin) {
                                		UnityPlayer.UnitySendMessage(ucObjName, "LoginFailed", "");
                                	}
                                    break;  
                            
                                default:
                                	isLogin = false;
                                	UnityPlayer.UnitySendMessage(ucObjName, "LoginFailed", "");
                                    break;
							}
						}
					});
				} catch (UCCallbackListenerNullException e) {
					isLogin = false;
					UnityPlayer.UnitySendMessage(ucObjName, "LoginFailed", "");
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Runs on the calling thread with no UI-thread post, and returns whatever the SDK currently
	 * holds.
	 */
	public String UCGetSessionId() {
		return UCGameSDK.defaultSDK().getSid();
	}

	/**
	 * The logout result arrives through the listener registered in UCInit, not through this call.
	 */
	public void UCLogOut() {
		act.runOnUiThread(new Runnable() {
			public void run() {
				try {
                    /*
                     * 打开登出界面
                     */
                    UCGameSDK.defaultSDK().logout();
                } catch (UCCallbackListenerNullException e) {
                    e.printStackTrace();
                }
			}
		});
	}
	
	public void UCShowFloatButton(final boolean showOrHide) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				try {
                    // With true, a new button is created and then shown on each call. With false,
                    // the button is destroyed.
                    if (showOrHide) {
                        UCGameSDK.defaultSDK().createFloatButton(act, new UCCallbackListener<String>() {
                            @Override
                            public void callback(int statuscode, String data) {
                            }
                        });
                        // The slot picks a column from its parity and a row from its half. Slot 1
                        // gives (0,0), slot 2 gives (100,0), slot 3 gives (0,50), and slot 4 gives
                        // (100,50).
                        UCGameSDK.defaultSDK().showFloatButton(act, (myFloatBtnPos-1)%2*100, (myFloatBtnPos-1)/2*50, true);
                    } else {
                        UCGameSDK.defaultSDK().destoryFloatButton(act);
                    }
                } catch (UCCallbackListenerNullException e) {
                    e.printStackTrace();
                } catch (UCFloatButtonCreateException e) {
                    e.printStackTrace();
                }
			}
		});
	}
	
	public void UCEnterUserCenter() {
		act.runOnUiThread(new Runnable() {
			public void run() {
				try {
                    /*
                     * 打开会员中心
                     */
                    UCGameSDK.defaultSDK().enterUserCenter(act.getApplicationContext(), new UCCallbackListener<String>() {
                        @Override
                        public void callback(int statuscode, String data) {
                            switch (statuscode) {
                                // Code -11 (not logged in) starts UCLogin. Other codes send
                                // nothing back to Unity.
                                case -11: {
                                    // 没有登录
                                	UCLogin();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    });
                } catch(Exception e) {
                    e.printStackTrace();
                }
			}
		});
	}
    
	/**
	 * tradeId travels as the payment's custom info, and price is a decimal string parsed to a
	 * float, so "6.00" becomes 6.0f. The role fields are fixed values.
	 */
	public void UCPay(final String tradeId, final String price) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				try {
                    /*
                     * 调用支付 
                     */
                    PaymentInfo pInfo = new PaymentInfo();
                    pInfo.setCustomInfo(tradeId);    //customInfo为用户定义的订单信息
                    // myServerId is the value stored by UCInit. It is 0 if UCInit has not run.
                    pInfo.setServerId(myServerId);  //设置此支付流程选择的区服ID
                    pInfo.setRoleId("102");     //设置此支付流程选择的游戏角色ID.
                    pInfo.setRoleName("游戏角色名");  //设置此支付流程选择的游戏角色名.
                    pInfo.setGrade("12");      //设置此支付流程选择的游戏角色级别.
                    pInfo.setNotifyUrl("http://192.168.1.1/notifypage.do"); //接收支付结果的服务器地址
                    pInfo.setAmount(Float.parseFloat(price)); //需要支付的金额
                    
                    UCGameSDK.defaultSDK().pay(act.getApplicationContext(), pInfo, new UCCallbackListener<OrderInfo>() {
                        @Override
                        public void callback(int statuscode, OrderInfo orderInfo) {
                            switch (statuscode) {
                                // The flag is set even when orderInfo is null, and in that case
                                // PayFailed is sent instead of an order id.
                                case 0: {
                                    //支付成功
                                	paySucceeded = true;
                                    if (orderInfo != null) {
                                        UnityPlayer.UnitySendMessage(ucObjName, "PaySucceeded", orderInfo.getOrderId());
                                    }
                                    else {
                                        // 支付失败
                                        UnityPlayer.UnitySendMessage(ucObjName, "PayFailed", "0");
                                    }
                                    break;
                                }
                                // No pay result is sent here. The login flow reports its own
                                // outcome.
                                case -11: {
                                    // 没有登录
                                	UCLogin();
                                    break;
                                }
                                // The pay UI sends -500 when it closes. The sequence 0 then -500
                                // yields one PaySucceeded, while -500 alone yields one PayFailed.
                                case -500: {
                                    // 支付界面关闭
                                	if(paySucceeded) {
                                		paySucceeded = false;
                                	}
                                	else {
                                		UnityPlayer.UnitySendMessage(ucObjName, "PayFailed", "0");
                                	}
                                    break;
                                }
                                default: {
                                    // 支付失败
                                	UnityPlayer.UnitySendMessage(ucObjName, "PayFailed", "0");
                                    break;
                                }
                            }
                        }
                    });

                } catch (UCCallbackListenerNullException e) {
                	UnityPlayer.UnitySendMessage(ucObjName, "PayFailed", "0");
                    e.printStackTrace();
                }
			}
		});
	}
	
	/**
	 * Only -702, which sends "0", and -703, which sends "1", reach Unity. Any other exit code
	 * sends nothing.
	 */
	public void UCExit() {
		act.runOnUiThread(new Runnable() {
			public void run() {
				/*
                 * 退出SDK
                 */
                UCGameSDK.defaultSDK().exitSDK(act, new UCCallbackListener<String>() {
                    @Override
                	public void callback(int statuscode, String data) {
                        switch (statuscode) {
                            case -702: {
                                // 取消退出
                            	UnityPlayer.UnitySendMessage(ucObjName, "ExitResult", "0");
                                break;
                            }     
                            case -703: {
                                // 退出SDK成功
                            	UnityPlayer.UnitySendMessage(ucObjName, "ExitResult", "1");
                                break;
                            }
                        }
                    }
                });
			}
		});
	}
	
	/**
	 * Affects later messages, including callbacks from calls that started earlier, because they
	 * read the field when they send.
	 */
	public void UCSetCallback(final String objName) {
		ucObjName = objName;
	}
}
