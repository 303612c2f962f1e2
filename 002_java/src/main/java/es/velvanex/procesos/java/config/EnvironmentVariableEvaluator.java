package es.velvanex.procesos.java.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces each ${NAME} in a value with the environment variable NAME. A reference to a variable
 * that is not set stays as written.
 */
public class EnvironmentVariableEvaluator {
	private static final Pattern ENV_VAR = Pattern.compile("\\$\\{([^}]+)\\}");

	public String resolveEnvVars(String value) {
		Matcher matcher = ENV_VAR.matcher(value);
		StringBuffer res = new StringBuffer();
		while (matcher.find()) {
			String envValue = System.getenv(matcher.group(1));
			matcher.appendReplacement(res, Matcher.quoteReplacement(envValue != null ? envValue : matcher.group()));
		}
		matcher.appendTail(res);
		return res.toString();
	}
}
