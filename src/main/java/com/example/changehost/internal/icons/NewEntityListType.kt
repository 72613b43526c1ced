package com.example.changehost.internal.icons

import com.example.changehost.internal.core.data.NewEntity
import com.google.gson.reflect.TypeToken

/** The type get-news answers with: a list of [NewEntity]. */
class NewEntityListType : TypeToken<List<NewEntity>>()
