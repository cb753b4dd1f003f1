/*
 * Holds five page parts set through setters and joins them into one UTF-8 HTML document when
 * toString is called.
 */
package com.zenbetia.server.response.html;

/**
 * 服务目录风格的HTML页面：标题、导航目录、页头和REST主体
 */
public class ServiceHTML {

	/**
	 * Each field defaults to an empty string, so a part that is never set adds empty markup
	 * instead of the text null.
	 */
	private String contextRoot = "";
	private String title = "";
	private String catalog = "";
	private String header = "";
	private String restBody = "";

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param catalog 接在Home链接后的导航HTML
	 */
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setRestBody(String restBody) {
		this.restBody = restBody;
	}

	/**
	 * 生成完整页面
	 */
	@Override
	public String toString() {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\r\n<html>\r\n<head>\r\n");
		html.append("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>\r\n");
		html.append("<title>" + title + "</title>\r\n");
		html.append("</head>\r\n<body>\r\n");
		// The Home link is contextRoot followed by /rest/services: with contextRoot "/app" it
		// becomes /app/rest/services. The catalog HTML is appended straight after the link, as is.
		html.append("<div><a href='" + contextRoot + "/rest/services'>Home</a>" + catalog + "</div>\r\n");
		html.append("<h2>" + header + "</h2>\r\n");
		html.append("<div>" + restBody + "</div>\r\n");
		html.append("</body>\r\n</html>");
		return html.toString();
	}
}
