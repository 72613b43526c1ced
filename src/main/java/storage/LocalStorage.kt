package storage

typealias LocalStorage = app.storage.BridgeState
