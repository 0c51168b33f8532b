package com.dranevex.ssoapi.web.waf;

import com.baomidou.kisso.web.waf.attack.SqlInjection;
import com.dranevex.ssoapi.web.waf.attack.XSS;

public class WafHelper {
	public static String stripXSS(String str) {
		if (str == null)
			return null;
		XSS xss = new XSS();
		return xss.strip(str);
	}

	public static String stripSqlInjection(String str) {
		if (str == null)
			return null;
		SqlInjection sql = new SqlInjection();
		return sql.strip(str);
	}
	
	public static String stripSqlXSS(String str) {
		if (str == null)
		  return null;
		// SQL injection patterns are removed before XSS patterns; null input returns null without
		// running either.
		return WafHelper.stripXSS(stripSqlInjection(str));
	}
}
