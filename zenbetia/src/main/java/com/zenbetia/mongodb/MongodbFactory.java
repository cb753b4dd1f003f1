/*
 * Builds a MongoDB client from a config and wraps the configured database in a MongodbWorkSpace.
 * Each server entry is split into a host and a port, and one credential for the configured user
 * against dbName is attached to the client. Pool size and read preference are fixed in code.
 */
package com.zenbetia.mongodb;

import com.zenbetia.mongodb.config.MongoDBConfig;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.List;

public class MongodbFactory {

	public static IMongodbWorkSpace get(MongoDBConfig config) {
		List<ServerAddress> addr = new ArrayList<ServerAddress>();
		List<MongoCredential> credential = new ArrayList<MongoCredential>();
		List<String> serverlist = config.getServerList();
		// Each entry must have the form host:port. An entry with no colon, or with a port that is
		// not numeric, throws here. The user name, database name and password must all be set.
		for (int i = 0; i < serverlist.size(); i++) {
			String[] serverurl = serverlist.get(i).split(":");
			// 构造函数的第三个参数需要输入明文密码
			MongoCredential mongoCredential = MongoCredential
					.createCredential(config.getUserName(), config.getDbName(),
							config.getPassword().toCharArray());
			// The credential, authenticated against dbName, is added once for all servers.
			if (credential.isEmpty()) {
				credential.add(mongoCredential);
			}
			ServerAddress serverAddress = new ServerAddress(serverurl[0],
					Integer.parseInt(serverurl[1]));
			addr.add(serverAddress);
		}
		// Allows up to 3000 pooled connections per host and up to 10 times that many waiting
		// threads, which is 30000. Reads go to the nearest member.
		MongoClientOptions options = MongoClientOptions.builder()
		.connectionsPerHost(3000)
		.threadsAllowedToBlockForConnectionMultiplier(10)
		.readPreference(ReadPreference.nearest())
		.build();

		MongoClient client = new MongoClient(addr, credential,options);
		DB db = client.getDB(config.getDbName());
		
		return new MongodbWorkSpace(db, config);
	}
}
