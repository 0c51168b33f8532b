package com.dranevex.ssoapi.web.waf.attack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each pattern runs on the result of the previous one, so the order of steps matters; null input
 * returns null.
 */
public class XSS implements Istrip {
      @Override
	  public String strip(String value) {
		  String ret = null;
		  String rep = "";
	      if (value != null) {
            Pattern scriptPattern = null;
            Matcher matcher = null;
            // Avoid anything in a <script> type of expression
            ret = value.replaceAll("", rep);
            // The lazy match removes each pair on its own, e.g.
            // "<script>a</script>b<script>c</script>" becomes "b". Without DOTALL a body spanning
            // lines is not matched here.
            scriptPattern = Pattern.compile("<script>(.*?)</script>", Pattern.CASE_INSENSITIVE);
            matcher = scriptPattern.matcher(ret);
            ret = matcher.replaceAll(rep);
            // Avoid anything in a src='...' type of expression
            scriptPattern = Pattern.compile("src[\r\n]*=[\r\n]*\\\'(.*?)\\\'", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            matcher = scriptPattern.matcher(ret);
            ret = matcher.replaceAll(rep);
            scriptPattern = Pattern.compile("src[\r\n]*=[\r\n]*\\\"(.*?)\\\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            matcher = scriptPattern.matcher(ret);
            ret = matcher.replaceAll(rep);
            // Remove any lonesome </script> tag
            scriptPattern = Pattern.compile("</script>", Pattern.CASE_INSENSITIVE);
            matcher = scriptPattern.matcher(ret);
            ret = matcher.replaceAll(rep);
            // Remove any lonesome <script ...> tag
            scriptPattern = Pattern.compile("<script(.*?)>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            matcher = scriptPattern.matcher(ret);
            ret = matcher.replaceAll(rep);
            // Avoid eval(...) expressions
            scriptPattern = Pattern.compile("eval\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            matcher = scriptPattern.matcher(ret);
            ret = matcher.replaceAll(rep);
            // Avoid expression(...) expressions
            scriptPattern = Pattern.compile("expression\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            matcher = scriptPattern.matcher(ret);
            ret = matcher.replaceAll(rep);
            // Avoid javascript:... expressions
            scriptPattern = Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE);
            matcher = scriptPattern.matcher(ret);
            ret = matcher.replaceAll(rep);
            // Avoid vbscript:... expressions
            scriptPattern = Pattern.compile("vbscript:", Pattern.CASE_INSENSITIVE);
            matcher = scriptPattern.matcher(ret);
            ret = matcher.replaceAll(rep);
            // Avoid onload= expressions
            scriptPattern = Pattern.compile("onload(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            matcher = scriptPattern.matcher(ret);
            ret = matcher.replaceAll(rep);
         }
        return ret;
		  
	  }

}
