map 6 anping.map 9 7
npc 6 5 8 0 村长:青松岭上常有野兽出没,小心行事
npc 6 14 6 1 铁匠:好剑还要配好剑法
npc 6 12 11 2 小贩:听说岭上藏着几个宝箱
map 4 qingsong.map 7 13
