// Stand-in for the closed box network SDK (com.cydelix.tangnetwork): result bean of one request.
package com.cydelix.tangnetwork.callbackBean;

public class CbVerifyCode {
}
