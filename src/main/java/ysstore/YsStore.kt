package ysstore

typealias YsStore = app.storage.YsStore
